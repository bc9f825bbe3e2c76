package com.vmware.vdb.store;

import com.vmware.vdb.common.sla.StoreConnectionContext;

import java.util.Map;
import java.util.Properties;

/**
 * Provides store configuration information that can be used during datastore registry
 * initializations.
 */
public interface ConfigProvider {

	public Map<String, Map<StoreConnectionContext, Properties>> getConnectionProperties();
}
