/*
 * Tracks which Cancellable is running for each scheduled message, fed by a scheduler it observes.
 * The first Cancellable reported for a message is kept, and a later one for an equal message is
 * cancelled at once, so only one reported job per message stays active.
 */
package com.vmware.vdb.messaging.impl;

import akka.actor.Cancellable;

import com.vmware.vdb.messaging.Message;
import com.vmware.vdb.messaging.ScheduleManager;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

import scala.Tuple2;

public class ScheduleManagerImpl implements ScheduleManager, Observer
{
    private static final Logger log = Logger.getLogger(ScheduleManagerImpl.class);
    private ConcurrentMap<Message, Cancellable> messageMap = new ConcurrentHashMap<>();

    @Override
    public Cancellable getCancellableForMessage(Message message)
    {
        // Returns null for a message never reported.
        return messageMap.get(message);
    }

    @Override
    public void update(Observable o, Object arg) {

        // Any other notification argument is logged and ignored.
        if (!(arg instanceof Tuple2)) {
            log.debug("The event type is not supported: " + arg);
            return;
        }

        Tuple2<Message, Cancellable> t = (Tuple2<Message, Cancellable>) arg;
        // putIfAbsent is atomic, so when two reports for the same message race, only one is mapped
        // and the other gets the earlier Cancellable back in c.
        Cancellable c = messageMap.putIfAbsent(t._1, t._2);

        log.debug("Submitted new job for message : " + t._1 + " Cancellable: " + t._2);
        // The new job is cancelled, not the mapped one, so getCancellableForMessage keeps
        // returning the first.
        if (c != null) {
            t._2.cancel();
            log.debug("An attempt to trigger duplicate job execution for message: " + t._1);
        }
    }
}
