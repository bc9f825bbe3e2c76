/*
 * Example JPA entity that declares the same service levels as Account, through the vdb-prefixed
 * hints of @EntityHints. It has two named queries, and the second one asks for eventual
 * consistency and immutability through query hints.
 */
package com.vmware.vdb.example;

import com.vmware.vdb.compiler.jpa.EntityHint;
import com.vmware.vdb.compiler.jpa.EntityHints;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;

/**
 * A JPA entity with the same service levels as {@link Account}.
 */
@Entity
@EntityHints({
    // Hint names carry a vdb. prefix, unlike the bare keys of the JDO extensions.
    @EntityHint(name = "vdb.consistency", value = "strict"),
    @EntityHint(name = "vdb.readers", value = "S"),
    @EntityHint(name = "vdb.writers", value = "M"),
    @EntityHint(name = "vdb.immutability", value = "false") })
@NamedQueries({
    // Only customerCountries carries hints; allCustomers has none.
    @NamedQuery(name = "allCustomers", query = "SELECT c FROM Customer c"),
    @NamedQuery(name = "customerCountries", query = "SELECT c.country FROM Customer c",
        hints = {
            @QueryHint(name = "vdb.consistency", value = "eventual"),
            @QueryHint(name = "vdb.immutability", value = "true") }) })
public class Customer {

    // The id is a boxed Long, so lookups pass 7L.
    @Id
    private Long id;

    private String name;

    private String country;

    public Customer() {
    }

    public Customer(Long id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    @Override
    public String toString() {
        return "Customer " + id + " " + name + " (" + country + ")";
    }
}
