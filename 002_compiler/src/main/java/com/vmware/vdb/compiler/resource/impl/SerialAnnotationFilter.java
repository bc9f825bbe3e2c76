/*
 * Chains several annotation filters into one. The filters are checked for null once at
 * construction and then run in order on every call.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;

import javassist.bytecode.annotation.Annotation;

public class SerialAnnotationFilter implements AnnotationFilter {
	
	private final AnnotationFilter[] filters;

	/**
	 * @param filters the filters applied in order; the first one returning null stops the chain
	 */
	public SerialAnnotationFilter(AnnotationFilter... filters) {
		
		for (int i = 0; i < filters.length; i++) {
			new NotNullConstraint("filter " + i, filters[i]).enforce();
		}
		this.filters = filters;
	}

	@Override
	public Annotation filter(Annotation annotation) {

		Annotation result = null;
		// Every filter gets the original annotation, not the previous filter's output, so only the
		// last filter's result is returned. With no filters, null is returned.
		for (AnnotationFilter filter : this.filters) {
			result = filter.filter(annotation);
			if (result == null) {
				return result;
			}
		}
		
		return result;
	}
}
