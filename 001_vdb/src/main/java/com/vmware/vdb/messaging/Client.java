/*
 * Schedules a message after a delay, repeating by interval; returns a cancel handle.
 */
package com.vmware.vdb.messaging;

import akka.actor.Cancellable;

public interface Client
{
    Cancellable schedule(long initDelay, long interval, Message msg);
}
