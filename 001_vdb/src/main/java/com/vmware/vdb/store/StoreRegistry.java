package com.vmware.vdb.store;

import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.common.sla.SubjectId;

import java.util.Set;

/**
 * Registry of the existing dataStore(s). It is initialized by the
 * instance implementing this interface based on the storage configuration
 * (e.g. vdb.cfg.xml file) of the virtual data base.
 */
public interface StoreRegistry {

	Set<SubjectId> findRegisteredStoreIds();

	StoreSubject getStore(SubjectId id);

	void registerStore(StoreSubject store);

	StoreSubject unRegisterStore(SubjectId id);
}
