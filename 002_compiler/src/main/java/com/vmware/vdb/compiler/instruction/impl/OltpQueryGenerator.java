/*
 * Adds a RETRIEVE instruction to the SLA of a query subject whose SLA is OLTP, and writes the
 * enhanced SLA back onto the subject. It returns a one-entry map from RETRIEVE to that same
 * subject.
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
 * for OLTP queries.
 */
public class OltpQueryGenerator implements Generator {
	@Override
	public Map<SlaInstructionName, Subject> generate(Subject subject) {
		// Both checks must pass, so a non-query subject, or a query subject whose SLA is not OLTP,
		// throws before anything changes.
		if (!subjectUtils.isQuerySubject(subject)
				|| !slaUtils.isOltpSla(subject.getSla())) {
			throw new IllegalArgumentException("Expected OLTP query subject!");
		}
		Map<SlaInstructionName, Subject> instructionToSubjectMap =
				new HashMap<SlaInstructionName, Subject>();

		SlaInstruction retrieve =
				new SlaInstruction(SlaInstructionName.RETRIEVE, null, null);
		Sla enhancedSla = slaUtils.addInstruction(subject.getSla(),
				retrieve);
		// The subject is changed in place, so the caller's object carries the extra instruction
		// afterwards.
		subject.setSla(enhancedSla);
		// The result has only the RETRIEVE key, mapped to the input object itself.
		instructionToSubjectMap.put(SlaInstructionName.RETRIEVE, subject);

		return instructionToSubjectMap;
	}

	private final SlaUtils slaUtils = new SlaUtils();
	private final SubjectUtils subjectUtils = new SubjectUtils();
}
