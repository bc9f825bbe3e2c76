/*
 * Filters out primary-key mapping annotations: returns null for the configured key annotation and
 * for GeneratedValue, and returns every other annotation unchanged.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.lang.annotation.Annotation;

import javax.persistence.GeneratedValue;

public class PkAnnotationFilter implements AnnotationFilter {
	
	/** the primary key annotation class */
	private final Class<? extends Annotation> pkAnnotationClass;

	public PkAnnotationFilter(Class<? extends Annotation> pkAnnotationClass) {
		
		new NotNullConstraint("pkAnnotationClass", pkAnnotationClass).enforce();
		this.pkAnnotationClass = pkAnnotationClass;
	}

	@Override
	public javassist.bytecode.annotation.Annotation filter(javassist.bytecode.annotation.Annotation annotation) {

		// Matching compares fully qualified type names, so an annotation whose type is
		// javax.persistence.GeneratedValue returns null whatever its members hold.
		if (! pkAnnotationClass.getName().equals(annotation.getTypeName())
			&& ! GeneratedValue.class.getName().equals(annotation.getTypeName())) {
			return annotation;
		}
		
		return null;
	}
}
