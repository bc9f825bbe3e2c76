/*
 * Builds the virtual persistence context from a metadata service, a store routing strategy and a
 * message scheduler, plus parameters handed to the base context. The constructor wraps the
 * scheduler in a client factory and registers the metadata service's schedule manager as a
 * scheduler observer, so scheduler notifications reach it. The getters then return these fixed
 * collaborators.
 */
package com.vmware.vdb.context.impl;

import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.context.ContextBase;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.messaging.ClientFactory;
import com.vmware.vdb.messaging.MessageScheduler;
import com.vmware.vdb.messaging.impl.ClientFactoryImpl;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.store.StoreRoutingStrategy;

import java.util.EnumSet;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

public class VirtualPersistenceContextImpl extends ContextBase implements VirtualPersistenceContext
{
    private final MetainfoService metainfoService;
    private final StoreRoutingStrategy storeRoutingStrategy;
    private final ClientFactory clientFactory;

    public VirtualPersistenceContextImpl(
            MetainfoService metainfoService,
            StoreRoutingStrategy storeRoutingStrategy,
            MessageScheduler messageScheduler,
            Map<String, Object> params) {
        super(params);
        this.metainfoService = metainfoService;
        this.storeRoutingStrategy = storeRoutingStrategy;
        // Every client this factory makes forwards scheduling to this same scheduler instance.
        this.clientFactory = new ClientFactoryImpl(messageScheduler);
        // The cast requires the schedule manager to implement java.util.Observer; otherwise
        // construction fails with ClassCastException.
        messageScheduler.addObserver((Observer) metainfoService.getScheduleManager());
    }

    @Override
    public MetainfoService getMetainfoService() {
        return metainfoService;
    }

    @Override
    public StoreRoutingStrategy getStoreRoutingStrategy() {
        return this.storeRoutingStrategy;
    }

    @Override
    public Set<StoreConnectionContext> getSupportedConnectionTypes() {
        // Builds a new set of every enum constant on each call, so every connection type counts as
        // supported.
        return EnumSet.allOf(StoreConnectionContext.class);
    }

    @Override
    public ClientFactory getClientFactory() {
        return clientFactory;
    }
}
