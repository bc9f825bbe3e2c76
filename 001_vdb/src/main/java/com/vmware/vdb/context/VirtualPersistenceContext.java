/*
 * Contract for the context a persistence command runs in: metadata, store routing, the connection
 * types a store may use and a factory for messaging clients.
 */
package com.vmware.vdb.context;

import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.messaging.ClientFactory;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.store.StoreRoutingStrategy;

import java.util.Set;

public interface VirtualPersistenceContext extends Context
{
    MetainfoService getMetainfoService();

    StoreRoutingStrategy getStoreRoutingStrategy();

    Set<StoreConnectionContext> getSupportedConnectionTypes();

    public ClientFactory getClientFactory();
}
