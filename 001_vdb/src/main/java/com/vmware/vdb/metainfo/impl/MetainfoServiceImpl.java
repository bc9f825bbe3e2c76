package com.vmware.vdb.metainfo.impl;

import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.messaging.ScheduleManager;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.store.StoreRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metainfo service implementation.
 */
public class MetainfoServiceImpl implements MetainfoService {

	/** Registered persistence subjects (subject id to subject association) */
	private final Map<SubjectId, SlaAssignable> persistenceSubjectsMap = new ConcurrentHashMap<SubjectId, SlaAssignable>();

	/** Store registry */
	private final StoreRegistry storeRegistry;

	/** Schedule manager */
	private final ScheduleManager scheduleManager;

	/**
	 * Construct metainfo service with a store registry.
	 * 
	 * @param storeRegistry
	 *            Store registry to use
	 * @param scheduleManager
	 *            Schedule manager
	 */
	public MetainfoServiceImpl(
		final StoreRegistry storeRegistry, final ScheduleManager scheduleManager) {
		this.storeRegistry = storeRegistry;
		this.scheduleManager = scheduleManager;
	}

	/**
	 * The whole batch is added under this lock. Readers do not take it, so a concurrent read may
	 * see part of a batch.
	 */
	@Override
	public synchronized void registerPersistenceSubjects(
		final Set<? extends SlaAssignable> persistenceSubjects) {

		// Go through set and register each persistence subject
		for (SlaAssignable subject : persistenceSubjects) {
			// A subject whose id is already present replaces the earlier one. ConcurrentHashMap
			// rejects null keys and values, so a null id throws partway through and leaves the
			// earlier entries of the batch registered.
			this.persistenceSubjectsMap.put(subject.getId(), subject);
		}
	}

	@Override
	public Map<SubjectId, SlaAssignable> getRegisteredPersistenceSubjects() {

		// Callers get a snapshot they may modify freely; later registrations do not show up in it.
		Map<SubjectId, SlaAssignable> result = new HashMap<SubjectId, SlaAssignable>(
			this.persistenceSubjectsMap);
		return result;
	}

	@Override
	public Set<StoreSubject> getPersistenceCapabilities() {
		// Get store ids
		Set<SubjectId> storeIds = this.storeRegistry.findRegisteredStoreIds();

		// Create result set
		Set<StoreSubject> result = new HashSet<StoreSubject>();

		// Add each store subject
		for (SubjectId id : storeIds) {
			// A new set is built on every call from the registry's current ids, so stores added
			// later appear on the next call.
			result.add(this.storeRegistry.getStore(id));
		}

		return result;
	}

	@Override
	public ScheduleManager getScheduleManager() {
		return this.scheduleManager;
	}
}
