package com.vmware.vdb.processors;

import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.context.VirtualPersistenceContext;

import java.util.Map;

/**
 * A manufacturer interface for creating Processor factories for various store
 * types.
 */
public interface ProcessorFactoryProvider {
	public ProcessorFactory getProcessor(SlaInstruction slaInstruction,
			VirtualPersistenceContext virtualPersistenceContext);

	public void setProperties(Map<String, Object> propertiesMap);
}
