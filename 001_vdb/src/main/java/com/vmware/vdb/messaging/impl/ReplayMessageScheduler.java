/*
 * Runs each scheduled message at once through one Worker on the calling thread and records it, so
 * replay can send every recorded message through the same worker again. It is built on the actor
 * testkit; delay and interval are ignored and no Cancellable is produced.
 */
package com.vmware.vdb.messaging.impl;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.testkit.CallingThreadDispatcher;
import akka.testkit.TestActorRef;

import com.vmware.vdb.messaging.Message;
import com.vmware.vdb.messaging.MessageScheduler;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReplayMessageScheduler extends Observable implements MessageScheduler
{
    /**
     * Created with each instance; after shutdown the next getInstance builds a new instance and a
     * new system.
     */
    private final ActorSystem _system = ActorSystem.create("TestSys");
    private final ActorRef worker;
    private static ReplayMessageScheduler instance = null;
    private static final Object lock = new Object();

    public static ReplayMessageScheduler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ReplayMessageScheduler();
            }

            return instance;
        }
    }

    private ReplayMessageScheduler() {
        // The calling-thread dispatcher makes tell run the worker's onReceive before returning,
        // which is what lets schedule treat the work as done.
        worker = TestActorRef.apply(new Props(Worker.class)
                .withDispatcher(CallingThreadDispatcher.Id()), _system);
    }

    /**
     * Backed by a concurrent map, so equal messages are kept once and replay order is not defined.
     */
    private final Set<Message<?>> messagesToReplay = Collections.newSetFromMap(new ConcurrentHashMap<Message<?>, Boolean>());

    @Override
    public Cancellable schedule(long initialDelay, long interval, Message<?> message) {

        // All good, workers do the work instaneously
        worker.tell(message);
        // Recorded after the first run; a message equal to one already recorded is not added
        // again.
        messagesToReplay.add(message);

        return null;
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    @Override
    public void shutdown() {
        synchronized (lock) {
            // Recorded messages are not cleared here; purge does that.
            _system.shutdown();
            instance = null;
        }
    }

    /**
     * Sends every recorded message to the worker again.
     */
    public void replay() {
        for (Message<?> m: messagesToReplay) {
            worker.tell(m);
        }
    }

    /**
     * After this, replay sends nothing until schedule records more messages.
     */
    public void purge() {
        messagesToReplay.clear();
    }
}
