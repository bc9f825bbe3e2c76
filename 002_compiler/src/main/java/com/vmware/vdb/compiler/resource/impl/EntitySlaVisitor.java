/*
 * Appends annotation entries derived from an Sla object to a class-level array annotation on a
 * Javassist class. On each visit, ReflectionUtils supplies the class's visible annotations
 * attribute and the container annotation named by annotationClass. The existing array entries are
 * copied, and the entries converted from the SLA are appended to them. The combined array is
 * stored back on the container, the container is added to the attribute, and the class is then
 * passed to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.MemberValue;

public class EntitySlaVisitor
    extends MemoryVisitor<CtClass> {
    
    //the sla object:
    private final Sla sla;
    
    // the sla extensions annotation class
    private final Class<? extends Annotation> annotationClass;
    
    // the annotation factory
    private final EntityPropertyAnnotationFactory annotationFactory;
    
    private final ReflectionUtils util;
    
    /**
     * constructor
     * 
     * @param sla the sla
     * @param annotationClass the sla annotation entries class
     * @param annotationFactory the annotation factory
     */
    public EntitySlaVisitor(Sla sla, Class<? extends Annotation> annotationClass, EntityPropertyAnnotationFactory annotationFactory) {
        // Only the SLA and the annotation type are checked here; the factory is stored as given
        // and is used on every visit.
        new NotNullConstraint("sla", sla).enforce();
        new NotNullConstraint("annotationClass", annotationClass).enforce();
        
        this.sla = sla;
        this.util = new ReflectionUtils();
        this.annotationFactory = annotationFactory;
        this.annotationClass = annotationClass;
    }
    
    
    @Override
    public void visit(CtClass ctClass) {
        
        // get the classes attribute tagger: 
        final AnnotationsAttribute attr = util.readOrCreateVisibleTagAttribute(ctClass);
        
        // get the extensions class annotation:
        final javassist.bytecode.annotation.Annotation extensionsAnnotation =
                util.readOrCreateAnnotation(ctClass, this.annotationClass);
        // The container must already carry a "value" member holding an array, otherwise this cast
        // or the getValue call below fails.
        final ArrayMemberValue extensionsMemberValue = (ArrayMemberValue)extensionsAnnotation.getMemberValue("value");
        final MemberValue[] extensionsMemberValues = extensionsMemberValue.getValue();
        final List<MemberValue> extensionsMemberValueList = new LinkedList<MemberValue>();
        // A null or empty current array leaves the list empty, so the result then holds only the
        // SLA entries.
        if (extensionsMemberValues != null && extensionsMemberValues.length > 0) {
            extensionsMemberValueList.addAll(Arrays.asList(extensionsMemberValues));
        }
        
        // add all SLA extensions to the extensions entry:
        final MemberValue[] slaExtensionsMemberValues = util.slaToAnnotationMemberValues(this.sla, ctClass.getClassFile().getConstPool(), this.annotationFactory);
        // SLA entries follow the existing ones; for example, one existing entry plus three
        // converted SLA entries gives an array of four, with the original entry first.
        extensionsMemberValueList.addAll(Arrays.asList(slaExtensionsMemberValues));
        extensionsMemberValue.setValue(extensionsMemberValueList.toArray(new MemberValue[extensionsMemberValueList.size()]));
        
        extensionsAnnotation.addMemberValue(this.annotationFactory.getEntityPropertiesKeyName(), extensionsMemberValue); 
        // In Javassist, this replaces any annotation of the same type already in the attribute, so
        // the updated container takes the place of the one that was read.
        attr.addAnnotation(extensionsAnnotation);
        
        super.visit(ctClass);
    }
}
