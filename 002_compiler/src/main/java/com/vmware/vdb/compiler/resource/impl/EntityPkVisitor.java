package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.lang.annotation.Annotation;

import javassist.CtClass;
import javassist.CtMethod;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;

/**
 * primary key entity visitor
 */
public class EntityPkVisitor
    extends MemoryVisitor<CtClass> {
    
    private final EntityFieldVisitor fieldVisitor;
    
    // the annotation class to create on the field
    private final Class<? extends Annotation> annotationClass;
    
    /**
     * constructor
     * 
     * @param pkFieldName the pk field name
     * @param pkAnnotationClass the pk annotation
     * @param persistentAnnotationClass the persistence annotation
     */
    public EntityPkVisitor(String pkFieldName, Class<? extends Annotation> pkAnnotationClass, Class<? extends Annotation> persistentAnnotationClass) {
        new NotEmptyStringConstraint("pkFieldName", pkFieldName).enforce();
        new NotNullConstraint("annotationClass", pkAnnotationClass).enforce();
        
        this.annotationClass = pkAnnotationClass;
        
        // create a long field named <pkFieldName> with a <persistentAnnotationClass>
        this.fieldVisitor = new EntityFieldVisitor(pkFieldName, CtClass.longType, persistentAnnotationClass);
    }

    
    @Override
    public void visit(CtClass ctClass) {
        this.fieldVisitor.visit(ctClass);
        
        // get the getter method of the created field
        CtMethod pkFieldGetter = this.fieldVisitor.getFieldGetterCtMethod();
        
        AnnotationsAttribute attribute = (AnnotationsAttribute)pkFieldGetter.getMethodInfo().getAttribute(AnnotationsAttribute.visibleTag);
        ConstPool constPool = ctClass.getClassFile().getConstPool();
        javassist.bytecode.annotation.Annotation pkAnnotation =
                new javassist.bytecode.annotation.Annotation(this.annotationClass.getName(), constPool);
        
        attribute.addAnnotation(pkAnnotation);
        
        super.visit(ctClass);
    }
}
