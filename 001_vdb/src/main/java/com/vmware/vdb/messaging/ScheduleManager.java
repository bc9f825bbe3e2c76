/*
 * Looks up the cancel handle for a scheduled message.
 */
package com.vmware.vdb.messaging;

import akka.actor.Cancellable;

public interface ScheduleManager
{
    Cancellable getCancellableForMessage(Message message);
}
