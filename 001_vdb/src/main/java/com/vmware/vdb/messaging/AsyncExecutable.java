/*
 * Work that runs asynchronously against a given command context object.
 */
package com.vmware.vdb.messaging;

public interface AsyncExecutable
{
    void executeAsync(Object commandContext);
}
