/*
 * An identity filter: each annotation is returned unchanged, so nothing is dropped.
 */
package com.vmware.vdb.compiler.resource.impl;

import javassist.bytecode.annotation.Annotation;

public class DummyAnnotationFilter implements AnnotationFilter{

	@Override
	public Annotation filter(Annotation annotation) {
		return annotation;
	}
	
}
