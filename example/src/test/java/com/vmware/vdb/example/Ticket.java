package com.vmware.vdb.example;

import com.vmware.vdb.entity.EntityInfo;

/** An entity as the compiler leaves it, with a contract of the tests' own. */
public class Ticket implements EntityInfo {

    private final Long id;

    public Ticket(Long id) {
        this.id = id;
    }

    @Override
    public Object __vdo__getPrimaryKeyValue() {
        return id;
    }

    /**
     * This must agree with the id's type, since lookups pass Long ids such as 2L.
     */
    @Override
    public Class __vdo__getPrimaryKeyType() {
        return Long.class;
    }
}
