/*
 * Keeps an in-memory map from store id to StoreSubject. The map is filled at construction from the
 * connection properties the ConfigProvider supplies, then changed through register and unregister
 * calls. While it is filled, each store's Sla is built by putting its raw "sla" property into a
 * small manifest for SlaManifestParser, under a key derived from the current store count. The map
 * is a ConcurrentHashMap, so lookups and updates may come from several threads.
 */
package com.vmware.vdb.store.impl;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaManifestParser;
import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.common.sla.impl.SerializationUtil;
import com.vmware.vdb.store.ConfigProvider;
import com.vmware.vdb.store.StoreRegistry;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class StoreRegistryImpl implements StoreRegistry {

	public StoreRegistryImpl(ConfigProvider configProvider) {
		this.configProvider = configProvider;
		this.serializationUtil = new SerializationUtil();
		// initialize reads configProvider and serializationUtil, so both must be assigned before
		// this call.
		initialize();
	}

	@Override
	public Set<SubjectId> findRegisteredStoreIds() {
		// Read-only view backed by the live key set, so later registrations and removals show
		// through it.
		return Collections.unmodifiableSet(stores.keySet());
	}

	@Override
	public StoreSubject getStore(SubjectId id) {
		return stores.get(id);
	}

	@Override
	public void registerStore(StoreSubject store) {
		// Registering an id that is already present replaces the earlier subject.
		stores.put(store.getId(), store);
	}

	@Override
	public StoreSubject unRegisterStore(SubjectId id) {
		return stores.remove(id);
	}

	protected void initialize() {
		final Map<String, Map<StoreConnectionContext, Properties>> storePropertiesMap = configProvider
				.getConnectionProperties();
		for (String s : storePropertiesMap.keySet()) {
			StringSubjectId id = new StringSubjectId(s);
			Map<StoreConnectionContext, Properties> sp = storePropertiesMap.get(s);

			// The sla is taken from the properties of the first connection
			// element.
			assert !sp.keySet().isEmpty();
			final StoreConnectionContext scc = sp.keySet().iterator().next();
			final Properties connectionProperties = sp.get(scc);
			// If the first connection has no "sla" property, get returns null and toString throws
			// NullPointerException, which aborts construction.
			final String slaValue = connectionProperties.get("sla").toString();
			// stores.size() grows by one per seeded store, so the first store gets index 0 and the
			// second index 1, and each gets a distinct manifest key.
			final String slaKey = serializationUtil.getSlaManifestKey(stores.size());
			final Sla sla = createSla(slaValue, slaKey, id);
			StoreSubject sSub = new StoreSubject(id, sla, sp);
			stores.put(sSub.getId(), sSub);
		}
	}

	private Sla createSla(String slaRawValue, String slaKey, StringSubjectId storeId) {
		Properties properties = new Properties();
		properties.setProperty(slaKey, slaRawValue);
		// The three entries form a one-store manifest: the raw Sla under slaKey, the subject
		// pointing at slaKey, and the subject type "store".
		properties.setProperty(serializationUtil.getSubjectSlaManifestKey(storeId.toString()), slaKey);
		properties.setProperty(serializationUtil.getSubjectTypeManifestKey(storeId.toString()), "store");
		SlaManifestParser slaParser = new SlaManifestParser(properties);
		slaParser.parse();
		final Map<String, Sla> id2Sla = slaParser.getSlaIdToSlaMap();
		assert id2Sla != null;
		// Yields null if the parser produced no Sla under slaKey, and StoreSubject is then built
		// with a null Sla.
		return id2Sla.get(slaKey);
	}

	// fields
	static final Logger logger = Logger.getLogger(StoreRegistryImpl.class);

	private final ConfigProvider configProvider;

	private final SerializationUtil serializationUtil;

	private final Map<SubjectId, StoreSubject> stores = new ConcurrentHashMap<SubjectId, StoreSubject>();
}
