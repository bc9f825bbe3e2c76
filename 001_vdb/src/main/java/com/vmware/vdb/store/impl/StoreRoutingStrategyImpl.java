/*
 * Routes an entity to a data store. It asks the MetainfoService for the current set of store
 * subjects and hands that set, with the entity's Sla, to the injected matching strategy. A match
 * is returned as is, and no match becomes an IllegalStateException, so callers never receive null
 * from this method.
 */
package com.vmware.vdb.store.impl;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.store.PersistenceCapabilitiesMatchingStrategy;
import com.vmware.vdb.store.StoreRoutingStrategy;

import java.util.Set;

import org.apache.log4j.Logger;

public class StoreRoutingStrategyImpl implements StoreRoutingStrategy {

	public StoreRoutingStrategyImpl(final MetainfoService metainfoService,
			final PersistenceCapabilitiesMatchingStrategy persistenceCapabilitiesMatchingStrategy) {
		this.metainfoService = metainfoService;
		this.persistenceCapabilitiesMatchingStrategy = persistenceCapabilitiesMatchingStrategy;
	}

	@Override
	public StoreSubject getPersistenceStore(Sla sla) {
		logger.debug("Querying meta information for persistence capable store ...");

		// The set is fetched on each call rather than held here, so each routing decision uses
		// what the service reports at that moment.
		final Set<StoreSubject> persistenceCapabilities = metainfoService.getPersistenceCapabilities();

		final StoreSubject persistenceStore = persistenceCapabilitiesMatchingStrategy.getPersistenceCapableStore(sla,
				persistenceCapabilities);

		// The matching strategy signals no match with null, and this check is where that null is
		// turned into an exception.
		if (persistenceStore == null) {
			logger.debug("No store matching the Sla: " + sla + " found");
			throw new IllegalStateException("There is currently no registered data store, "
					+ "that can handle the entity sla");
		}
		logger.debug("Store: " + persistenceStore + " matching the Sla: " + sla + " found");
		
		return persistenceStore;
	}

	// fields
	private static Logger logger = Logger.getLogger(StoreRoutingStrategyImpl.class);

	private final MetainfoService metainfoService;
	private final PersistenceCapabilitiesMatchingStrategy persistenceCapabilitiesMatchingStrategy;
}
