package com.vmware.vdb.compiler.instruction;

import com.vmware.vdb.common.sla.SlaInstructionName;
import com.vmware.vdb.common.sla.Subject;

import java.util.Map;

/**
 * Generates instructions
 */
public interface Generator {
	/**
	 * @param entity (subject) to generate instructions for
	 * @return a map from the generated instructions to their targets
	 */
	public Map<SlaInstructionName, Subject> generate(Subject entity);
}
