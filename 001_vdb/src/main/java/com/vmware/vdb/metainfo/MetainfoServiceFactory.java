package com.vmware.vdb.metainfo;

import java.util.Set;

/** Factory to obtain metainfo service */
public interface MetainfoServiceFactory {
	/**
	 * Create MetainfoService.
	 * 
	 * @return A new MetainfoService
	 */
	public MetainfoService newMetainfoService(
			Set<Class<?>> persistenceSubjectClasses);

	/**
	 * Create MetainfoService.
	 * 
	 * @param storeConfigFileName
	 *            Store configuration
	 * @return A new MetainfoService
	 */
	public MetainfoService newMetainfoService(
			Set<Class<?>> persistenceSubjectClasses,
			String storeConfigFileName);
}
