/*
 * Filters out query annotations: returns null for the configured queries container type and for
 * the single query type, and returns any other annotation unchanged.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.lang.annotation.Annotation;

public class QueryAnnotationFilter implements AnnotationFilter {
	
	/** the queries annotation class */
	private final Class<? extends Annotation> queriesAnnotationClass;
	/** the query annotation class */
	private final Class<? extends Annotation> queryAnnotationClass;

	public QueryAnnotationFilter(Class<? extends Annotation> queriesAnnotationClass,
															 Class<? extends Annotation> queryAnnotationClass) {
		
		// filter calls getName on both classes, so each is checked with a NotNullConstraint here
		// rather than at filtering time.
		new NotNullConstraint("queriesAnnotationClass", queriesAnnotationClass).enforce();
		new NotNullConstraint("queryAnnotationClass", queryAnnotationClass).enforce();
		this.queriesAnnotationClass = queriesAnnotationClass;
		this.queryAnnotationClass = queryAnnotationClass;
	}

	@Override
	public javassist.bytecode.annotation.Annotation filter(javassist.bytecode.annotation.Annotation annotation) {

		// An annotation is kept only when its type name matches neither class name.
		if ( ! queriesAnnotationClass.getName().equals(annotation.getTypeName())
				&& ! queryAnnotationClass.getName().equals(annotation.getTypeName())) {
			return annotation;
		}
		
		return null;
	}
}
