package com.vmware.vdb.metainfo;

import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.messaging.ScheduleManager;

import java.util.Map;
import java.util.Set;

/**
 * Main metainfo service interface.
 * <ul>
 * <li>Create using a MetainfoServiceFactory.</li>
 * </ul>
 */
public interface MetainfoService {
	/**
	 * Register persistence subjects (subjects from annotated classes), adding
	 * to any that have already been registered.
	 * 
	 * @param persistenceSubjects
	 *            Persistence subjects
	 */
	public void registerPersistenceSubjects(
		Set<? extends SlaAssignable> persistenceSubjects);

	/**
	 * Get persistence subjects registered with the system metainfo.
	 * 
	 * @return Copy of all registered persistence subjects. Map of subject id to
	 *         subject
	 */
	public Map<SubjectId, SlaAssignable> getRegisteredPersistenceSubjects();

	/**
	 * Get persistence capabilities.
	 * <p>
	 * That is, set of all persistence capabilities.
	 * 
	 * @return Set of all registered persistence stores
	 */
	public Set<StoreSubject> getPersistenceCapabilities();

	/**
	 * Get the scheduler manager.
	 * 
	 * @return Schedule manager
	 */
	public ScheduleManager getScheduleManager();
}
