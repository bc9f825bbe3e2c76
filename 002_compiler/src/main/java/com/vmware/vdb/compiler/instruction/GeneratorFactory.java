/*
 * Chooses one of three injected generators for an SLA-assignable subject. Entity subjects get the
 * OLTP generator. Query subjects get the OLTP-query generator when their SLA is OLTP, and the OLAP
 * generator otherwise. The constructor creates the subject and SLA helpers once, and every call
 * shares them.
 */
package com.vmware.vdb.compiler.instruction;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.SlaUtils;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.SubjectUtils;

/**
 * Factory for {@link Generator}s.
 */
public class GeneratorFactory {
	public GeneratorFactory(Generator oltpGenerator,
			Generator oltpQueryGenerator,
			Generator olapGenerator) {
		this.oltpGenerator = oltpGenerator;
		this.oltpQueryGenerator = oltpQueryGenerator;
		this.olapGenerator = olapGenerator;
		this.subjectUtils = new SubjectUtils();
		this.slaUtils = new SlaUtils();
	}

	public Generator newGeneratorFor(SlaAssignable slaAssignable) {
		// A null argument fails here, before any type check runs.
		new NotNullConstraint("slaAssignable", slaAssignable).enforce();

		// This stays null when a Subject is neither an entity nor a query subject, so callers can
		// get null back.
		Generator result = null;

		if (slaAssignable instanceof Subject) {
			Subject subject = (Subject) slaAssignable;
			if (subjectUtils.isEntitySubject(subject)) {
				result = oltpGenerator;
			} else if (subjectUtils.isQuerySubject(subject)) {
				if (slaUtils.isOltpSla(subject.getSla())) {
					result = oltpQueryGenerator;
				} else {
					result = olapGenerator;
				}
			}
		} else {
			// Any SlaAssignable that is not a Subject is rejected here instead of being mapped to
			// a generator.
			throw new UnsupportedOperationException("SLA generation for "
					+ "queries not supported!");
		}

		return result;
	}

	private final Generator oltpGenerator;
	private final Generator olapGenerator;
	private final Generator oltpQueryGenerator;
	private final SubjectUtils subjectUtils;
	private final SlaUtils slaUtils;
}
