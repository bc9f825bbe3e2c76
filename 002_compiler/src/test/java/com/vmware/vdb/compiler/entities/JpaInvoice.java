/*
 * The JPA counterpart of JdoOrder: hints use vdb-prefixed names, and only invoiceTotals asks for
 * eventual consistency, so it becomes the OLAP query.
 */
package com.vmware.vdb.compiler.entities;

import com.vmware.vdb.compiler.jpa.EntityHint;
import com.vmware.vdb.compiler.jpa.EntityHints;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;

@Entity
@EntityHints({
    @EntityHint(name = "vdb.consistency", value = "strict"),
    @EntityHint(name = "vdb.writers", value = "M") })
@NamedQueries({
    @NamedQuery(name = "invoicesByCustomer", query = "SELECT i FROM JpaInvoice i WHERE i.customer = :customer"),
    @NamedQuery(name = "invoiceTotals", query = "SELECT sum(i.total) FROM JpaInvoice i", hints =
        @QueryHint(name = "vdb.consistency", value = "eventual")) })
public class JpaInvoice {

    @Id
    private Long id;

    // Takes a boxed Long to match the id field, so the test looks the constructor up with
    // Long.class.
    public JpaInvoice(Long id) {
        this.id = id;
    }
}
