/*
 * Picks a store for an entity's Sla by scanning the given store subjects in the set's iteration
 * order and returning the first whose own Sla the requested Sla falls within. Where several stores
 * match, which one wins depends on that order.
 */
package com.vmware.vdb.store.impl;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.store.PersistenceCapabilitiesMatchingStrategy;

import java.util.Set;

import org.apache.log4j.Logger;

public class FirstStoreFoundCapabilityMatchingStrategy implements PersistenceCapabilitiesMatchingStrategy {

	@Override
	public StoreSubject getPersistenceCapableStore(Sla sla, Set<StoreSubject> persistenceCapabilities) {
		for (StoreSubject storeSubject : persistenceCapabilities) {
			Sla storeSubjectSla = storeSubject.getSla();
			if (sla.within(storeSubjectSla)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Store supporting the sla found. Store id = " + storeSubject.getId()
							+ ". Persistence capabilities of the store: " + storeSubject);
				}
				return storeSubject;
			}
		}
		// Null means no store matched, and the caller decides how to react.
		return null;
	}

	private static Logger logger = Logger.getLogger(FirstStoreFoundCapabilityMatchingStrategy.class);
}
