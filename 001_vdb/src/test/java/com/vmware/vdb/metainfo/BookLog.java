package com.vmware.vdb.metainfo;

/** The class Book's WAL instruction names. */
public class BookLog {
}
