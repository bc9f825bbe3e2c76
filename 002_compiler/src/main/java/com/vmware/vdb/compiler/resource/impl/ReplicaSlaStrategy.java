/*
 * Derives the SLA for a replica of an OLAP query: the query's SLA properties plus fixed
 * requirements for writers, immutability and intensity, compiled by an entity SLA controller.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.model.Size;
import com.vmware.vdb.common.model.TrueFalse;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaControllerFactory;
import com.vmware.vdb.common.sla.SlaUtils;
import com.vmware.vdb.common.sla.impl.SlaController;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class ReplicaSlaStrategy implements SlaStrategy {

	private final PropertyFactory propertyFactory;
	/** The query SLA that this strategy is built on */
	private final Sla querySla;

	/**
	 * Rejects a query SLA that has no properties or that SlaUtils does not classify as OLAP, so
	 * getSla only ever works from a non-empty OLAP SLA.
	 */
	public ReplicaSlaStrategy(Sla querySla) {
		
		if (querySla.getProperties().isEmpty()) {
			throw new IllegalArgumentException("Empty querySla provided!");
		}

		if (! new SlaUtils().isOlapSla(querySla)) {
			throw new IllegalArgumentException("No need to create replica for non OLAP query with SLA: " + querySla);
		}

		this.propertyFactory = new PropertyFactory();
		this.querySla = querySla;
	}

	@Override
	public Sla getSla() {
		
		// Copying into a HashSet leaves the query SLA's own properties untouched and drops
		// duplicate properties before the replica requirements are added.
		Set<Property<? extends Dimension>> replicaRequirements = new HashSet<>(this.querySla.getProperties());

		replicaRequirements.add(this.propertyFactory.newInstanceExactRange("writers", Size.L.getExternalRepresentation()));
		replicaRequirements.add(this.propertyFactory.newInstanceExactRange("immutability", TrueFalse.TRUE.getExternalRepresentation()));
		replicaRequirements.add(this.propertyFactory.newInstanceExactRange("intensity", Size.L.getExternalRepresentation()));
		
		// A new controller is created on each call, so every getSla call compiles a fresh Sla.
		SlaController controller = new SlaControllerFactory().newEntitySlaController();
		controller.setRequirements(new LinkedList<Property<? extends Dimension>>(replicaRequirements));
		
		Sla result = controller.compile();
		return result;
	}
}
