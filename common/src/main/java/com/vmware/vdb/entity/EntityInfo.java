package com.vmware.vdb.entity;

/**
 * Added to every compiled entity by the vDB compiler: the entity's primary key.
 */
public interface EntityInfo {

    Object __vdo__getPrimaryKeyValue();

    Class __vdo__getPrimaryKeyType();
}
