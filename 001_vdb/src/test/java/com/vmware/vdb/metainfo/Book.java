package com.vmware.vdb.metainfo;

/** An entity whose contract the tests hold. */
public class Book {
}
