/*
 * Creates new MessageScheduler instances on request.
 */
package com.vmware.vdb.messaging;

public interface MessageSchedulerFactory
{
    MessageScheduler newMessageScheduler();
}
