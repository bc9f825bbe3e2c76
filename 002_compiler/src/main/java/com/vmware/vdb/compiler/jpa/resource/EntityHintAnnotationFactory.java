/*
 * Builds javassist annotations of the EntityHint type from entity property key/value pairs. Each
 * key is prefixed with "vdb." and set as the name member, and the value is stored unchanged.
 */
package com.vmware.vdb.compiler.jpa.resource;

import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.jpa.EntityHint;

import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

/**
 * JPA entity hint annotation factory. JPA describes a vendor-specific hint as a name/value pair.
 */
public class EntityHintAnnotationFactory implements
		EntityPropertyAnnotationFactory {
	
	@Override
	public String getEntityPropertiesKeyName() {
		return "value";
	}
	
	@Override
	public Annotation newAnnotation(String key, String value,
			ConstPool constPool) {
		Annotation hintAnnotation = new Annotation(EntityHint.class.getName(), constPool);
		// The key is prefixed, so key "cache" becomes the name "vdb.cache".
		hintAnnotation.addMemberValue("name", new StringMemberValue("vdb." + key, constPool));
		hintAnnotation.addMemberValue("value", new StringMemberValue(value, constPool));
		return hintAnnotation;
	}
}
