/*
 * Adds a CRUD instruction to an entity subject's SLA and returns a one-entry map from CRUD to that
 * same subject. The enhanced SLA is written back through setSla, so the caller's object holds it
 * afterwards.
 */
package com.vmware.vdb.compiler.instruction.impl;

import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.SlaInstructionName;
import com.vmware.vdb.common.sla.SlaUtils;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.SubjectUtils;
import com.vmware.vdb.compiler.instruction.Generator;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for
 * {@link com.vmware.vdb.compiler.instruction.Generator#generate(Subject)}
 * for the entity SLA of OLTP entities.
 */
public class OltpGenerator implements Generator {
	@Override
	public Map<SlaInstructionName, Subject> generate(Subject entity) {
		// Non-entity subjects are rejected before the SLA is touched.
		if (!subjectUtils.isEntitySubject(entity)) {
			throw new IllegalArgumentException("Expected entity subject!");
		}
		Map<SlaInstructionName, Subject> instructionToEntityMap =
				new HashMap<SlaInstructionName, Subject>();

		SlaInstruction crudInstruction =
			new SlaInstruction(SlaInstructionName.CRUD, null, null);
		Sla enhancedSla = slaUtils.addInstruction(entity.getSla(),
				crudInstruction);
		entity.setSla(enhancedSla);

		// The map has only the CRUD key, and its value is the input object itself.
		instructionToEntityMap.put(SlaInstructionName.CRUD, entity);
		return instructionToEntityMap;
	}

	private final SlaUtils slaUtils = new SlaUtils();
	private final SubjectUtils subjectUtils = new SubjectUtils();
}
