package com.vmware.vdb.store;

/**
 * A persistence store with a unique identifier.
 */
public interface PersistenceStore {

	/**
	 * Returns the identifier that names this store.
	 */
	public String getStoreId();
}
