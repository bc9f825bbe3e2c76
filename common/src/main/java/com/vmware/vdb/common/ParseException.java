package com.vmware.vdb.common;

/**
 * Thrown when requirements can't be parsed.
 */
public class ParseException extends RuntimeException {

    public ParseException(String message) {
        super(message);
    }

    private static final long serialVersionUID = 1L;
}
