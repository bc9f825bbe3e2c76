/*
 * Routes SLAs to two stores registered from an in-memory table, each store's SLA set as the "sla"
 * property of its JDO connection. Matching uses the first-store-found strategy. A request goes to
 * a store whose SLA holds each of its values. Values outside every store's range, or a property no
 * store names, raise IllegalStateException.
 */
package com.vmware.vdb.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaManifestParser;
import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.metainfo.impl.MetainfoServiceImpl;
import com.vmware.vdb.store.impl.FirstStoreFoundCapabilityMatchingStrategy;
import com.vmware.vdb.store.impl.StoreRegistryImpl;
import com.vmware.vdb.store.impl.StoreRoutingStrategyImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class StoreRoutingTest {

    private final StoreRoutingStrategy routing = new StoreRoutingStrategyImpl(
            new MetainfoServiceImpl(new StoreRegistryImpl(() -> {
                Map<String, Map<StoreConnectionContext, Properties>> stores = new HashMap<String, Map<StoreConnectionContext, Properties>>();
                // strict-store accepts only strict consistency but readers up to L; eventual-store
                // accepts eventual..strict but readers only up to M.
                stores.put("strict-store", store("consistency=strict;readers=S..L"));
                stores.put("eventual-store", store("consistency=eventual..strict;readers=S..M"));
                return stores;
            }), null),
            new FirstStoreFoundCapabilityMatchingStrategy());

    @Test
    public void aSubjectIsRoutedToTheStoreWhoseSlaCoversIts() {
        // eventual..strict exceeds strict-store's consistency, which leaves eventual-store;
        // readers=L exceeds eventual-store's S..M, which leaves strict-store.
        assertEquals("eventual-store", routing.getPersistenceStore(sla("consistency=eventual..strict;readers=S")).getId().toString());
        assertEquals("strict-store", routing.getPersistenceStore(sla("readers=L")).getId().toString());
    }

    @Test
    public void noStoreCoversValuesOutsideItsSlaOrAPropertyItDoesntName() {
        // weak is in neither store's consistency range, and partition is named by neither store.
        for (String raw : new String[] { "consistency=weak..strict", "readers=M;partition=true" }) {
            try {
                routing.getPersistenceStore(sla(raw));
                fail(raw);
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no registered data store"));
            }
        }
    }

    private static Map<StoreConnectionContext, Properties> store(String sla) {
        Properties properties = new Properties();
        properties.setProperty("sla", sla);
        Map<StoreConnectionContext, Properties> connections = new HashMap<StoreConnectionContext, Properties>();
        connections.put(StoreConnectionContext.JDO, properties);
        return connections;
    }

    /**
     * Parses a one-entry manifest under the key "sla.0" and returns the SLA parsed for that key.
     */
    private static Sla sla(String raw) {
        Properties manifest = new Properties();
        manifest.setProperty("sla.0", raw);
        SlaManifestParser parser = new SlaManifestParser(manifest);
        parser.parse();
        return parser.getSlaIdToSlaMap().get("sla.0");
    }
}
