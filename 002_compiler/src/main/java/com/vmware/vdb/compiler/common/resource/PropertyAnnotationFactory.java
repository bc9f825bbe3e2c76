/*
 * Contract for building a Javassist annotation from a property id and its value text, within a
 * given constant pool.
 */
package com.vmware.vdb.compiler.common.resource;

import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;

public interface PropertyAnnotationFactory {

	Annotation newAnnotation(String id, String valueRepresentation, ConstPool constPool);

}
