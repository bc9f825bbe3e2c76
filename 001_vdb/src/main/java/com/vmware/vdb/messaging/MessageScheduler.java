/*
 * Schedules delayed, repeating messages, notifies registered observers, and can be shut down.
 */
package com.vmware.vdb.messaging;

import akka.actor.Cancellable;

import java.util.Observer;

public interface MessageScheduler
{
    public Cancellable schedule(long initialDelay, long interval, Message<?> message);

    public void addObserver(Observer o);

    public void shutdown();
}
