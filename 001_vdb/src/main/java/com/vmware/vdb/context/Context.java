package com.vmware.vdb.context;

/**
 * Super-type for the contexts used by commands.
 */
public interface Context {
    /**
     * Retrieves a parameter that is used by the command to modify specific information in the
     * execution of the command.
     */
    Object getParameter(String paramName);
}
