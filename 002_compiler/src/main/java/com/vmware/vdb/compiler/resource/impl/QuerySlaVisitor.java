/*
 * Adds SLA-derived extension values to one named query inside the queries annotation of a
 * Javassist class. visit reads or creates the class's visible annotations attribute and the
 * queries annotation, then finds the query entry whose name member equals the configured name. It
 * appends the SLA's member values after any existing extensions and writes the rebuilt annotations
 * back into the attribute. If any level of that structure is missing, it returns early without
 * calling the base visit.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.StringMemberValue;

public class QuerySlaVisitor extends MemoryVisitor<CtClass>{
	
	private final Class<? extends Annotation> queriesAnnotationClass;

	private final QueryPropertyAnnotationFactory annotationFactory;
	
	private final String queryName;
	private final Sla sla;
	private final ReflectionUtils util;

	/**
	 * annotationFactory supplies the member name under which the merged extensions are stored, and
	 * it is passed to ReflectionUtils to build the SLA values.
	 */
	public QuerySlaVisitor(Sla sla, 
							String queryName, 
							Class<? extends Annotation> queriesAnnotationClass,
							QueryPropertyAnnotationFactory annotationFactory) 
	{
		new NotNullConstraint("sla", sla).enforce();
		new NotEmptyStringConstraint("queryName", queryName).enforce();
		new NotNullConstraint("queriesAnnotationClass", queriesAnnotationClass).enforce();
		this.sla = sla;
		util = new ReflectionUtils();
		this.queryName = queryName;
		this.annotationFactory = annotationFactory;
		this.queriesAnnotationClass = queriesAnnotationClass;
	}

	@Override
	public void visit(CtClass cc) {
		AnnotationsAttribute attr = util.readOrCreateVisibleTagAttribute(cc);
		
		javassist.bytecode.annotation.Annotation queriesAnnotation = util.readOrCreateAnnotation(cc, queriesAnnotationClass);
		// Each early return skips super.visit, so the base visitor only sees a class whose query
		// was updated.
		if (queriesAnnotation == null) {
			return;
		}
		
		ArrayMemberValue queriesMember = (ArrayMemberValue) queriesAnnotation.getMemberValue("value");
		if (queriesMember == null) {
			return;
		}

		MemberValue[] queryMembers = queriesMember.getValue();
		if (queryMembers == null) {
			return;
		}

		AnnotationMemberValue queryAnnotationMember = null;
		javassist.bytecode.annotation.Annotation queryAnnotation = null;

		for (int i = 0; i < queryMembers.length; i ++) {

			// Each entry is cast to an annotation with a string name member. The scan stops at the
			// first match, so with duplicate names only the first query changes, and
			// queryAnnotationMember still holds that matched entry for the write-back below.
			queryAnnotationMember = (AnnotationMemberValue) queryMembers[i];
			javassist.bytecode.annotation.Annotation candidate = queryAnnotationMember.getValue();
			String queryName = ((StringMemberValue) candidate.getMemberValue("name")).getValue();
			if (this.queryName.equals(queryName)) {
				queryAnnotation = candidate;
				break;
			}
		}
		
		// no query with the requested name
		if (queryAnnotation == null) {
			return;
		}

		// Existing extensions are read under the key ReflectionUtils derives from the queries
		// annotation class; when none exist, an empty array is created on the class's constant
		// pool.
		ArrayMemberValue queryExtensionsMember = (ArrayMemberValue) queryAnnotation.getMemberValue(this.util.getQueryExtensionsKey(queriesAnnotationClass));
		if (queryExtensionsMember == null) {
			queryExtensionsMember = new ArrayMemberValue(cc.getClassFile().getConstPool());
		}

		MemberValue[] legacyExtensions = queryExtensionsMember.getValue();
		MemberValue[] slaExtensions = this.util.slaToAnnotationMemberValues(this.sla, cc.getClassFile().getConstPool(), this.annotationFactory);

		// Existing extensions come first, then the SLA values, e.g. 2 existing and 3 SLA values
		// give a 5-element array.
		List<MemberValue> extensionList = new LinkedList<>();
		if (legacyExtensions != null && legacyExtensions.length > 0) {
			extensionList.addAll(Arrays.asList(legacyExtensions));
		}
		extensionList.addAll(Arrays.asList(slaExtensions));

		// Javassist annotations are rebuilt from the inside out: the array goes into the query,
		// the query into its entry, the entries into the queries array, that array into the
		// queries annotation, and that annotation into the attribute.
		queryExtensionsMember.setValue(extensionList.toArray(new MemberValue[extensionList.size()]));
		queryAnnotation.addMemberValue(this.annotationFactory.getQueryPropertiesKeyName(), queryExtensionsMember);
		queryAnnotationMember.setValue(queryAnnotation);
		queriesMember.setValue(queryMembers);
		queriesAnnotation.addMemberValue("value", queriesMember);
		
		attr.addAnnotation(queriesAnnotation);
		
		super.visit(cc);
	}
}
