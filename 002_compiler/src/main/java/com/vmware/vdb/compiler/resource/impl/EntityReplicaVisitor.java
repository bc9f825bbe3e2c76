package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.CompositeVisitor;
import com.vmware.vdb.common.Visitor;
import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;

public class EntityReplicaVisitor implements ResourceVisitor {

    private final EntityVisitorHelper entityVisitorHelper;
    private final EntityPropertyAnnotationFactory entityAnnotationFactory;
    
    // special suffix for replica class definition
    private final static String SUFFIX_REPLICA = "Replica";
    
    // replica ctClass util object
    private final ReflectionUtils reflectionUtils;

    /**
     * create a new instance of {@link EntityReplicaVisitor}
     * 
     * @param entityAnnotationFactory the entity annotation factory
     * @param entityVisitorHelper the entity visitor helper
     */
    public EntityReplicaVisitor(final EntityPropertyAnnotationFactory entityAnnotationFactory, final EntityVisitorHelper entityVisitorHelper){
        this.entityAnnotationFactory = entityAnnotationFactory;
        this.entityVisitorHelper = entityVisitorHelper;
        reflectionUtils = new ReflectionUtils();
    }

    /**
     * add the sla external configuration for the query subject dependency
     * 
     * @param replicaSlaStrategy the query's sla strategy
     * @return the relevant query visitor
     */
    @SuppressWarnings("unchecked")
    private CompositeVisitor<CtClass> newModifyTargetVisitor(final SlaStrategy replicaSlaStrategy) {

        final Sla replicaSla = replicaSlaStrategy.getSla();
        final List<Visitor<CtClass>> childrenVisitors = new LinkedList<Visitor<CtClass>>();
        childrenVisitors.add(new EntitySlaVisitor(replicaSla,
                (Class<? extends Annotation>) entityVisitorHelper.getPersistenceApiAnnotations().get("entityHints"),
                entityAnnotationFactory));
        childrenVisitors.add(new EntityCopyStateToMethodVisitor());

        return new CompositeVisitor<CtClass>(childrenVisitors);
    }

    /**
     * create the visitor which copies a source CtClass entity into the target CtClass
     * 
     * @param targetCtClass the targetCtClass
     */
    private CompositeVisitor<CtClass> newCopySourceVisitor(final CtClass targetCtClass) {
        
        final List<Visitor<CtClass>> childrenVisitors = new LinkedList<Visitor<CtClass>>();
        // copy the class annotations
        childrenVisitors.add(entityVisitorHelper.newClassAnnotationsCopyVisitor(targetCtClass));
        // instruct the entity visitor to add an inheritance
        childrenVisitors.add(new InheritanceVisitor(targetCtClass));
        // instruct the entity visitor to add fields
        childrenVisitors.add(new ClassFieldsVisitor(targetCtClass));
        // instruct the entity visitor to add methods
        childrenVisitors.add(new ClassMethodsVisitor(targetCtClass));
        // instruct the entity visitor to add constructors
        childrenVisitors.add(new ClassConstructorsVisitor(targetCtClass));

        return new CompositeVisitor<CtClass>(childrenVisitors);
    }

    @Override
    public Subject visit(final Subject query) {
        
        final Class<?> sourceClass = (Class<?>)query.getParent().getId().getValue();
        final CtClass sourceCtClass = reflectionUtils.newCtClassFor(sourceClass.getName());
        final CtClass targetCtClass = reflectionUtils.newEmptyCtClass(sourceClass.getName() + SUFFIX_REPLICA);
        // Copy the resource as-is         
        newCopySourceVisitor(targetCtClass).visit(sourceCtClass);
        // add the replica sla to the target ctClass:
        newModifyTargetVisitor(new ReplicaSlaStrategy(query.getSla())).visit(targetCtClass);

        // Now generate the actual Replica class bytecode.
        final Class<?> targetClass = entityVisitorHelper.generateResource(sourceCtClass, targetCtClass);
        Subject replica = new Subject(new ClassSubjectId(targetClass));

        // return the replica subject
        return replica;
    }        
}
