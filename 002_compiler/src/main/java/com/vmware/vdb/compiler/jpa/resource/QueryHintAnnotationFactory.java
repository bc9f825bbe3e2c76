/*
 * Turns query property key/value pairs into javax.persistence.QueryHint annotations bound to the
 * given constant pool, and reports "hints" as its query properties key name.
 */
package com.vmware.vdb.compiler.jpa.resource;

import com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory;

import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

import javax.persistence.QueryHint;

public class QueryHintAnnotationFactory implements
		QueryPropertyAnnotationFactory {
	
	@Override
	public String getQueryPropertiesKeyName() {
		return "hints";
	}
	
	@Override
	public Annotation newAnnotation(String key, String value, ConstPool constPool) {
		Annotation hintAnnotation = new Annotation(QueryHint.class.getName(), constPool);
		// add vdb descriptor to differentiate between app's attributes and vdb attributes
		hintAnnotation.addMemberValue("name", new StringMemberValue("vdb." + key, constPool));
		// The value is stored unchanged and only the name gets the prefix, so key "timeout" with
		// value "5" yields name "vdb.timeout" and value "5".
		hintAnnotation.addMemberValue("value", new StringMemberValue(value, constPool));
		return hintAnnotation;
	}
}
