package com.vmware.vdb.store;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.StoreSubject;

/**
 * A store routing strategy finds a store that satisfies an entity's SLA
 * requirement.
 */
public interface StoreRoutingStrategy {
	public StoreSubject getPersistenceStore(Sla sla);
}
