package com.vmware.vdb.compiler.instruction.impl;

import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.SlaInstructionName;
import com.vmware.vdb.common.sla.SlaUtils;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.SubjectUtils;
import com.vmware.vdb.compiler.instruction.Generator;
import com.vmware.vdb.compiler.resource.ResourceGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for
 * {@link com.vmware.vdb.compiler.instruction.Generator#generate(Subject)}
 * for OLAP queries.
 * <p>
 * Generates a delta resource for the query's entity and a replica for
 * the query. The entity gets a WAL instruction targeting the delta, the
 * query gets an ETL instruction from the delta's query to the replica
 * and a RETRIEVE instruction.
 */
public class OlapGenerator implements Generator {
	public OlapGenerator(ResourceGenerator deltaGenerator,
			ResourceGenerator replicaGenerator) {
		this.deltaGenerator = deltaGenerator;
		this.replicaGenerator = replicaGenerator;
		this.subjectUtils = new SubjectUtils();
		this.slaUtils = new SlaUtils();
	}

	@Override
	public Map<SlaInstructionName, Subject> generate(Subject olapQuery) {
		Map<SlaInstructionName, Subject> instructionToSubjectMap =
				new HashMap<SlaInstructionName, Subject>();

		// The delta and the WAL instruction belong to the entity, not the query.
		Subject base = getEntity(olapQuery);
		Subject replica = replicaGenerator.generate(olapQuery);
		Subject delta = deltaGenerator.generate(getEntity(olapQuery));
		// The delta's first child is taken as its query. An empty child set throws
		// NoSuchElementException.
		Subject deltaQuery = delta.getChildren().iterator().next();

		// addInstruction returns an SLA that must be written back. On the query, ETL is added
		// before RETRIEVE.
		base.setSla(slaUtils.addInstruction(base.getSla(),
				new SlaInstruction(SlaInstructionName.WAL,
						null, delta)));
		// The map holds one target per instruction name. RETRIEVE maps to the query itself.
		instructionToSubjectMap.put(SlaInstructionName.WAL, delta);

		olapQuery.setSla(slaUtils.addInstruction(olapQuery.getSla(),
				new SlaInstruction(SlaInstructionName.ETL,
						deltaQuery, replica)));
		instructionToSubjectMap.put(SlaInstructionName.ETL, replica);

		olapQuery.setSla(slaUtils.addInstruction(olapQuery.getSla(),
				new SlaInstruction(SlaInstructionName.RETRIEVE,
						null, null)));
		instructionToSubjectMap.put(SlaInstructionName.RETRIEVE, olapQuery);

		return instructionToSubjectMap;
	}

	/*
	 * Walks up the parent chain to the nearest entity subject.
	 */
	private Subject getEntity(Subject olapQuery) {
		// Only query subjects are accepted. The loop then climbs past any nested queries to the
		// entity.
		if (!subjectUtils.isQuerySubject(olapQuery)) {
			throw new IllegalArgumentException("Expected OLTP query subject!");
		}

		Subject base = olapQuery.getParent();
		while (!subjectUtils.isEntitySubject(base)) {
			base = base.getParent();
		}

		return base;
	}


	private final ResourceGenerator deltaGenerator;
	private final ResourceGenerator replicaGenerator;
	private final SubjectUtils subjectUtils;
	private final SlaUtils slaUtils;
}
