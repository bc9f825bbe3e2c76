package com.vmware.vdb.store;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.StoreSubject;

import java.util.Set;

/**
 * A component capable of matching {@code PersistenceCapabilities} to SLA's.
 */
public interface PersistenceCapabilitiesMatchingStrategy {
	public StoreSubject getPersistenceCapableStore(Sla sla, Set<StoreSubject> persistenceCapabilities);
}
