package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.CompositeVisitor;
import com.vmware.vdb.common.Visitor;
import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.WalState;
import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.util.LinkedList;
import java.util.List;

import javassist.CtClass;
import javassist.CtField;

import javax.persistence.Transient;

/**
 * EntityDeltaVisitor class generates a delta entity class for a given entity.
 * 
 * For example,
 *  public class BudgetTable {
 *     ...
 *  }
 * 
 * will be transformed into BudgetTableDelta:
 * 
 *  public class BudgetTableDelta {
 *     private long deltaId___;
 *     private long systemChangeNumber;
 *     private WalState walState;
 *     private transient String sourceEntityIdName__;
 *     ...
 *  }
 *     
 */
public class EntityDeltaVisitor implements ResourceVisitor
{
    private final EntityVisitorHelper entityVisitorHelper;
    private final EntityPropertyAnnotationFactory entityAnnotationFactory;
    private final QueryPropertyAnnotationFactory queryAnnotationFactory;

    // special suffix for delta tables class definition
    private final static String SUFFIX_DELTA = "Delta";

    // special field name created for delta table
    private final static String FIELDNAME_DELTA_STATE = "walState";

    // name of the field which stores the name of the id-field from the
    // original entity (the entity for which a delta entity is created)
    private final static String FIELDNAME_ENTITY_ID_NAME = "sourceEntityIdName__";

    // default scn fieldname created for delta table
    private final static String FIELDNAME_SCN = "systemChangeNumber";

    // default pk generated for delta table
    private final static String FIELDNAME_DELTA_ID = "deltaId___";
    
    private String deltaQueryName;
    

    // util object which holds various object util methods
    private final ReflectionUtils reflectionUtils;
    
    
    /**
     * Create a new instance of {@link EntityDeltaVisitor}
     * 
     * @param visitorHelper helper object that incorporates much of the logic of entity compilation
     * @param entityAnnotationFactory
     * @param queryAnnotationFactory
     */
    public EntityDeltaVisitor(final EntityVisitorHelper visitorHelper,
            final EntityPropertyAnnotationFactory entityAnnotationFactory,
            final QueryPropertyAnnotationFactory queryAnnotationFactory)
    {
        this.entityVisitorHelper = visitorHelper;
        this.entityAnnotationFactory = entityAnnotationFactory;
        this.queryAnnotationFactory = queryAnnotationFactory;

        reflectionUtils = new ReflectionUtils();
    }
    
    
    /**
     * getter for the query name of the newly introduced delta-entity and -queries
     * 
     * @return the query name
     */
    public String getDeltaQueryName()
    {
        // This is null until visit has run at least once.
        return deltaQueryName;
    }
    
    
    @Override
    public Subject visit(final Subject entity)
    {
        // The subject id must hold a Class here. Any other id value makes this cast throw
        // ClassCastException.
        final Class<?> sourceClass = (Class<?>)entity.getId().getValue();
        final CtClass sourceCtClass = reflectionUtils.newCtClassFor(sourceClass.getName());
        // The delta class takes the source's full name plus "Delta", so com.x.BudgetTable becomes
        // com.x.BudgetTableDelta.
        final CtClass targetCtClass = reflectionUtils.newEmptyCtClass(sourceClass.getName() + SUFFIX_DELTA);

        // copy the original resource as-is:
        newCopySourceVisitor(targetCtClass).visit(sourceCtClass);
        
        // The primary-key field name is looked up on the source class. The copy step filters on
        // that same annotation, so the copied target is not used for the lookup.
        final String pkFieldName = reflectionUtils.getPkFieldNameAndFilter(sourceCtClass,
                this.getAnnotation("primaryKey"));

        // With no primary-key field the visit stops here, before any delta fields, queries or
        // hints are added to the target.
        if (pkFieldName == null)
        {
            throw new IllegalArgumentException(
                    "Couldn't generate sourceEntityPkFieldName field. Annotate the field with primary key");
        }

        // generate the delta stuff:
        newModifyTargetVisitor(targetCtClass, entity.getSla(), pkFieldName).visit(targetCtClass);

        // Both classes are passed on: the source is the class the delta is generated from, and the
        // target carries the copied and added members.
        final Class<?> targetClass = entityVisitorHelper.generateResource(sourceCtClass, targetCtClass);
        final Subject delta = new Subject(new ClassSubjectId(targetClass));

        return delta;
    }
    
    
    @SuppressWarnings("unchecked")
    private Class<? extends Annotation> getAnnotation(final String key)
    {
        // The cast is unchecked, so the entry stored under this key must be an annotation class.
        return (Class<? extends Annotation>) entityVisitorHelper.getPersistenceApiAnnotations().get(key);
    }

    
    private Visitor<CtClass> newCopySourceVisitor(final CtClass targetCtClass)
    {
        final List<Visitor<CtClass>> childrenVisitors = new LinkedList<Visitor<CtClass>>();

        // copy the class annotations:
        childrenVisitors.add(entityVisitorHelper.newClassAnnotationsCopyVisitor(targetCtClass));

        childrenVisitors.add(new InheritanceVisitor(targetCtClass));

        // copies the fields
        childrenVisitors.add(
                new ClassFieldsVisitor(targetCtClass,
                        new PkAnnotationFilter(this.getAnnotation("primaryKey"))));

        // copies the methods
        childrenVisitors.add(new ClassMethodsVisitor(targetCtClass,
                new PkAnnotationFilter(this.getAnnotation("primaryKey"))));

        // copies the constructors:
        childrenVisitors.add(new ClassConstructorsVisitor(targetCtClass));

        final Visitor<CtClass> result = new CompositeVisitor<CtClass>(childrenVisitors);

        return result;
    }


    private Visitor<CtClass> newModifyTargetVisitor(
            final CtClass targetCtClass,
            final Sla entitySla,
            final String pkFieldName)
    {
        final DeltaSlaStrategy deltaSlaStrategy = new DeltaSlaStrategy(entitySla);
        final DeltaQuerySlaStrategy deltaQuerySlaStrategy = new DeltaQuerySlaStrategy(deltaSlaStrategy);

        final Sla deltaSla = deltaSlaStrategy.getSla();
        final Sla deltaQuerySla = deltaQuerySlaStrategy.getSla();
        // This overwrites the field on every visit, so getDeltaQueryName reflects only the most
        // recently visited entity. For example, BudgetTableDelta gives BudgetTableDeltaQuery.
        deltaQueryName = extractDeltaQueryName(targetCtClass.getSimpleName());
        // The query uses the fully qualified delta name, for example "SELECT v FROM
        // com.x.BudgetTableDelta v ORDER BY systemChangeNumber". This returns delta rows ordered
        // by system change number.
        final String deltaQueryValue = getDeltaQueryValue(targetCtClass.getName());

        
        final List<Visitor<CtClass>> childrenVisitors = new LinkedList<Visitor<CtClass>>();

        // The generated delta id becomes the primary key of the delta table, replacing the source
        // key that the copy filtered.
        childrenVisitors.add(
                new EntityPkVisitor(FIELDNAME_DELTA_ID, this.getAnnotation("primaryKey"),
                        this.getAnnotation("persistent")));

        childrenVisitors.add(
                new EntityFieldVisitor(FIELDNAME_SCN, CtClass.longType,
                        this.getAnnotation("persistent")));

        childrenVisitors.add(
                new EntityFieldVisitor(FIELDNAME_DELTA_STATE,
                        new ReflectionUtils().newCtClassFor(WalState.class.getName()),
                        this.getAnnotation("persistent")));

        // This field is marked Transient and holds the source primary-key name as a constant
        // initializer. Every delta instance carries that name, but it is not persisted as a
        // column.
        childrenVisitors.add(
                new EntityFieldVisitor(FIELDNAME_ENTITY_ID_NAME, reflectionUtils.newCtClassFor(String.class.getName()),
                        Transient.class, CtField.Initializer.constant(pkFieldName)));

        childrenVisitors.add(
                new EntitySlaVisitor(deltaSla, this.getAnnotation("entityHints"),
                        entityAnnotationFactory));

        childrenVisitors.add(
                new EntityQueryVisitor(deltaQueryName, deltaQueryValue,
                        this.getAnnotation("queries"),
                        this.getAnnotation("query")));

        // This must use the same name given to EntityQueryVisitor so the query hints attach to
        // that named query.
        childrenVisitors.add(
                new QuerySlaVisitor(deltaQuerySla, deltaQueryName,
                        this.getAnnotation("queries"), queryAnnotationFactory));

        final CompositeVisitor<CtClass> result = new CompositeVisitor<CtClass>(childrenVisitors);

        return result;
    }

    
    private String extractDeltaQueryName(final String deltaName)
    {
        return deltaName + "Query";
    }

    
    private String getDeltaQueryValue(final String deltaFullName)
    {
        final StringBuilder result = new StringBuilder();

        result.append("SELECT v FROM ")
              .append(deltaFullName)
              .append(" v ORDER BY ")
              .append(FIELDNAME_SCN);

        return result.toString();
    }
}
