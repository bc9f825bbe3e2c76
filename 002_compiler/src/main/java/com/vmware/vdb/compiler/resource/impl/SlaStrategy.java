/*
 * Supplies an Sla; ReplicaSlaStrategy builds one from a query's SLA.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.sla.Sla;

public interface SlaStrategy {

	public Sla getSla();

}
