/*
 * A JDO entity with strict consistency and a writers hint, plus two queries. Only orderTotals asks
 * for eventual consistency, which makes it the OLAP query with an ETL.
 */
package com.vmware.vdb.compiler.entities;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;
import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

@PersistenceCapable
@Extensions({
    @Extension(vendorName = "vdb", key = "consistency", value = "strict"),
    @Extension(vendorName = "vdb", key = "writers", value = "M") })
@Queries({
    @Query(name = "ordersByCustomer", value = "SELECT FROM JdoOrder WHERE customer == :customer"),
    @Query(name = "orderTotals", value = "SELECT sum(total) FROM JdoOrder", extensions =
        @Extension(vendorName = "vdb", key = "consistency", value = "eventual")) })
public class JdoOrder {

    @PrimaryKey
    private long id;

    // The tests call this long constructor reflectively on the reloaded class.
    public JdoOrder(long id) {
        this.id = id;
    }
}
