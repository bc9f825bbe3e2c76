/*
 * Example JDO entity whose vendor extensions, under the vdb vendor name, state its required
 * service levels. Two named queries run against it; one of them asks for eventual consistency and
 * immutability.
 */
package com.vmware.vdb.example;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;
import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

/**
 * A JDO entity: strictly consistent, read and written by few; balances may be read eventually
 * consistent (OLAP), from a replica.
 */
@PersistenceCapable
@Extensions({
    // These entity-level values set consistency, readers, writers and immutability, each written
    // in its dimension's external form, such as S or false.
    @Extension(vendorName = "vdb", key = "consistency", value = "strict"),
    @Extension(vendorName = "vdb", key = "readers", value = "S"),
    @Extension(vendorName = "vdb", key = "writers", value = "M"),
    @Extension(vendorName = "vdb", key = "immutability", value = "false") })
@Queries({
    // allAccounts has no extensions of its own, while accountBalances names only consistency and
    // immutability.
    @Query(name = "allAccounts", value = "SELECT FROM com.vmware.vdb.example.Account"),
    @Query(name = "accountBalances", value = "SELECT owner, balance FROM com.vmware.vdb.example.Account",
        extensions = {
            @Extension(vendorName = "vdb", key = "consistency", value = "eventual"),
            @Extension(vendorName = "vdb", key = "immutability", value = "true") }) })
public class Account {

    // The primary key is a primitive long, so lookups pass a Long such as 1L.
    @PrimaryKey
    private long id;

    private String owner;

    private double balance;

    public Account() {
    }

    public Account(long id, String owner, double balance) {
        this.id = id;
        this.owner = owner;
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "Account " + id + " of " + owner + ": " + balance;
    }
}
