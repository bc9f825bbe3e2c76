/*
 * Adds a named query to a class-level container annotation on a Javassist class while it is held
 * in memory. The constructor fixes the query's name and text and the two annotation types to use.
 * On each visit a single query annotation is built against the class's constant pool, and the
 * existing entries of the container's "value" array are copied. The new query is appended to those
 * entries, the array is written back, and the container is added to the class's visible
 * annotations attribute. The class is then passed on to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.StringMemberValue;

/**
 * create a query element on an entity class 
 */
public class EntityQueryVisitor
    extends MemoryVisitor<CtClass> {

    // the query name
    private final String queryName;
    
    // the query value
    private final String queryValue;
    
    // the queries annotation class
    private final Class<? extends Annotation> queriesAnnotationClass;
    
    // the query annotation class
    private final Class<? extends Annotation> queryAnnotationClass;
    
    private final ReflectionUtils util;
    
    
    /**
     * constructor
     * 
     * @param queryName the query name
     * @param queryValue the query value
     * @param queriesAnnotationClass the queries annotations
     * @param queryAnnotationClass the query annotation
     */
    public EntityQueryVisitor(final String queryName, final String queryValue,
            final Class<? extends Annotation> queriesAnnotationClass, final Class<? extends Annotation> queryAnnotationClass) {
        
        // All four arguments are checked before any field is set, so a visitor never exists with
        // an empty query or a missing annotation type.
        new NotEmptyStringConstraint("queryName", queryName).enforce();
        new NotEmptyStringConstraint("queryValue", queryValue).enforce();
        new NotNullConstraint("queriesAnnotationClass", queriesAnnotationClass).enforce();
        new NotNullConstraint("queryAnnotationClass", queryAnnotationClass).enforce();
        
        this.queryName = queryName;
        this.queryValue = queryValue;
        this.util = new ReflectionUtils();
        
        this.queriesAnnotationClass = queriesAnnotationClass;
        this.queryAnnotationClass = queryAnnotationClass;
    }

    
    @Override
    public void visit(CtClass entityCtClass) {
        // Every member value below is built against this constant pool, so the strings and the
        // nested annotation are stored in this class's own class file.
        final ConstPool constPool = entityCtClass.getClassFile().getConstPool();
        
        // create the query annotation:
        javassist.bytecode.annotation.Annotation queryAnnotation =
                new javassist.bytecode.annotation.Annotation(this.queryAnnotationClass.getName(), constPool);
        queryAnnotation.addMemberValue("name", new StringMemberValue(this.queryName, constPool));
        
        // The member that holds the query text is looked up for the given query annotation type
        // rather than fixed, so query annotations that use different member names are handled.
        final String queryValueKey = util.getQueryValueKey(this.queryAnnotationClass);
        queryAnnotation.addMemberValue(queryValueKey, new StringMemberValue(this.queryValue, constPool));
        
        // get the classes attribute tagger: 
        final AnnotationsAttribute attr = util.readOrCreateVisibleTagAttribute(entityCtClass);
        
        // get the queries class annotation:
        final javassist.bytecode.annotation.Annotation queriesAnnotation =
                util.readOrCreateAnnotation(entityCtClass, this.queriesAnnotationClass);
        // The container annotation must already have a "value" member holding an array, otherwise
        // the cast or the getValue call below fails.
        final ArrayMemberValue queriesMemberValue = (ArrayMemberValue)queriesAnnotation.getMemberValue("value");
        final MemberValue[] queriesMemberValues = queriesMemberValue.getValue();
        final List<MemberValue> queriesMemberValueList = new LinkedList<MemberValue>();
        // getValue may return null when no elements were ever set, so entries are copied only when
        // present.
        if (queriesMemberValues != null && queriesMemberValues.length > 0) {
            queriesMemberValueList.addAll(Arrays.asList(queriesMemberValues));
        }
        
        // add the query to the queries array:
        queriesMemberValueList.add(new AnnotationMemberValue(queryAnnotation, constPool));
        // Existing entries keep their order and the new query is last; for example, two existing
        // queries give a three-element array whose third element is this query.
        queriesMemberValue.setValue(queriesMemberValueList.toArray(new MemberValue[queriesMemberValueList.size()]));
        
        queriesAnnotation.addMemberValue("value", queriesMemberValue);
        // In Javassist, adding an annotation whose type is already in the attribute replaces the
        // earlier one, so the class ends up with a single updated container.
        attr.addAnnotation(queriesAnnotation);
        
        super.visit(entityCtClass);
    }
}
