package com.vmware.vdb.compiler.resource;

import com.vmware.vdb.common.sla.Subject;

/**
 * ResourceGenerator generates resource for a given object Subject.
 */
public interface ResourceGenerator {
	/**
	 * Generates a resource.
     *
	 * @param source the source object Subject.
	 * 
     * @return a generated Subject.
	 */
	public Subject generate(Subject source);

}
