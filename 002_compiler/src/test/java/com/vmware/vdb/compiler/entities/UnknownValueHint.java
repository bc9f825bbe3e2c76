/*
 * An entity whose readers hint XL must fail to parse, with the error naming the value.
 */
package com.vmware.vdb.compiler.entities;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.PrimaryKey;

@PersistenceCapable
@Extensions(@Extension(vendorName = "vdb", key = "readers", value = "XL"))
public class UnknownValueHint {

    @PrimaryKey
    private long id;
}
