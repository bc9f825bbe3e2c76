/*
 * Creates clients that pass every schedule call to one shared scheduler, so all clients from a
 * factory use the same scheduling hub and their cancel handles come from it.
 */
package com.vmware.vdb.messaging.impl;

import akka.actor.Cancellable;

import com.vmware.vdb.messaging.Client;
import com.vmware.vdb.messaging.ClientFactory;
import com.vmware.vdb.messaging.Message;
import com.vmware.vdb.messaging.MessageScheduler;

public class ClientFactoryImpl implements ClientFactory {

    private final MessageScheduler hub;

    public ClientFactoryImpl(MessageScheduler hub) {
        this.hub = hub;
    }

    @Override
    public Client createClient() {
        // Each call returns a new anonymous client holding no state beyond the factory's
        // scheduler.
        Client client = new Client() {
            @Override
            public Cancellable schedule(long initDelay, long interval, Message msg) {
                return hub.schedule(initDelay, interval, msg);
            }
        };

        return client;
    }
}
