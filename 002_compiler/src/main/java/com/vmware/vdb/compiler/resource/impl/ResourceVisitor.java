package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.sla.Subject;

/**
 * Visits a resource.
 */
public interface ResourceVisitor {

	/**
	 * Visit a resource.
	 * 
	 * @param subject the resource to visit
	 * @return the resource resulting from the visit
	 */
	Subject visit(Subject subject);
}
