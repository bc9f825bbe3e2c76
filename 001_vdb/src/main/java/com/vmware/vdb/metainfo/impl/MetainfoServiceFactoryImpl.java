/*
 * Builds a MetainfoService by giving a FileConfigProvider to a new StoreRegistryImpl, adding a new
 * ScheduleManagerImpl, and then registering the subjects that DeserilizationUtils derives from the
 * given classes. Both overloads take the same steps. They differ only in whether the provider
 * receives a store config file name. Each call constructs its own provider, registry, manager and
 * service objects.
 */
package com.vmware.vdb.metainfo.impl;

import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.messaging.ScheduleManager;
import com.vmware.vdb.messaging.impl.ScheduleManagerImpl;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.metainfo.MetainfoServiceFactory;
import com.vmware.vdb.store.ConfigProvider;
import com.vmware.vdb.store.StoreRegistry;
import com.vmware.vdb.store.impl.FileConfigProvider;
import com.vmware.vdb.store.impl.StoreRegistryImpl;
import com.vmware.vdb.util.DeserilizationUtils;

import java.util.Set;

public class MetainfoServiceFactoryImpl implements MetainfoServiceFactory {

	public MetainfoService newMetainfoService(
			Set<Class<?>> persistenceSubjectClasses) {

		// The provider is built without a file name here; only the two-argument overload passes
		// one in.
		ConfigProvider configProvider = new FileConfigProvider();

		StoreRegistry storeRegistry = new StoreRegistryImpl(configProvider);
		ScheduleManager scheduleManager = new ScheduleManagerImpl();

		MetainfoService metainfoService = new MetainfoServiceImpl(
				storeRegistry, scheduleManager);
		DeserilizationUtils deserializationUtils = new DeserilizationUtils(
				persistenceSubjectClasses);
		// Subjects are registered before the service is returned, so
		// getRegisteredPersistenceSubjects already includes them on the first call.
		Set<Subject> subjects = deserializationUtils.deserializeClasses();
		metainfoService.registerPersistenceSubjects(subjects);

		return metainfoService;
	}

	public MetainfoService newMetainfoService(
			Set<Class<?>> persistenceSubjectClasses, String storeConfigFileName) {

		// Only this step differs from the one-argument overload: the given file name goes to the
		// config provider.
		ConfigProvider configProvider = new FileConfigProvider(
				storeConfigFileName);

		StoreRegistry storeRegistry = new StoreRegistryImpl(configProvider);
		ScheduleManager scheduleManager = new ScheduleManagerImpl();

		MetainfoService metainfoService = new MetainfoServiceImpl(
				storeRegistry, scheduleManager);
		DeserilizationUtils deserializationUtils = new DeserilizationUtils(
				persistenceSubjectClasses);
		Set<Subject> subjects = deserializationUtils.deserializeClasses();
		metainfoService.registerPersistenceSubjects(subjects);

		return metainfoService;
	}

}
