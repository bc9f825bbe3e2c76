/*
 * An entity giving immutability as both true and false, which the processor must reject as invalid
 * requirements.
 */
package com.vmware.vdb.compiler.entities;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable
@Extensions({
    @Extension(vendorName = "vdb", key = "immutability", value = "true"),
    @Extension(vendorName = "vdb", key = "immutability", value = "false") })
public class ConflictingHints {

    @PrimaryKey
    private long id;
}
