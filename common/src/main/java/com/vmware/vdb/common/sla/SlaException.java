package com.vmware.vdb.common.sla;

/**
 * Thrown when requirements can't be met together.
 */
public class SlaException extends RuntimeException {

    public SlaException(String message) {
        super(message);
    }

    private static final long serialVersionUID = 1L;
}
