package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.lang.annotation.Annotation;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;

import javax.persistence.Transient;

/**
 * this visitor will create a field with the properties (set/get) within the <code>T</code> object
 */
public class EntityFieldVisitor
    extends MemoryVisitor<CtClass> {
    
    private static final String METHOD_NAME_PREFIX_GET = "get";
    private static final String METHOD_NAME_PREFIX_SET = "set";
    
    // the annotation class to create on the field
    private final Class<? extends Annotation> annotationClass;
    
    // the field initializer
    private CtField.Initializer initializer;
    
    // the field name
    private final String name;
    
    // the field type
    private final CtClass type;
    
    // the field getter that will be created
    private CtMethod getterCtMethod;

    
    /**
     * constructor
     * 
     * @param name the name field that will be created
     * @param type the field type
     * @param annotationClass the fields annotation (nullable if not needed)
     */
    public EntityFieldVisitor(String name, final CtClass type, final Class<? extends Annotation> annotationClass) {
        new NotEmptyStringConstraint("name", name).enforce();
        new NotNullConstraint("type", type).enforce();
        this.name = name;
        this.type = type;
        this.annotationClass = annotationClass;
    }

    
    /**
     * constructor
     * 
     * @param name the name field that will be created
     * @param type the field type
     * @param annotationClass the fields annotation (nullable if not needed)
     * @param initializer the field initializer
     */
    public EntityFieldVisitor(String name, final CtClass type, final Class<? extends Annotation> annotationClass,
            final CtField.Initializer initializer) {
        this(name, type, annotationClass);
        this.initializer = initializer;
    }
    
    
    @Override
    public void visit(CtClass ctClass) {
        CtField field = null;
        try {
            // create the field:
            field = new CtField(this.type, this.name, ctClass);
                    
            // make the field private:
            field.setModifiers(field.getModifiers() | javassist.Modifier.PRIVATE);
        } catch (CannotCompileException e) {
            throw new RuntimeException(e);
        }

        // create getter:
        String getterName = getMethodName(METHOD_NAME_PREFIX_GET, field);
        try {
            this.getterCtMethod = CtNewMethod.getter(getterName, field);
        } catch (CannotCompileException e) {
            throw new RuntimeException(e);
        }
        
        // create setter:
        CtMethod setterCtMethod = null;
        String setterName = getMethodName(METHOD_NAME_PREFIX_SET, field);
        try {
            setterCtMethod = CtNewMethod.setter(setterName, field);
        } catch (CannotCompileException e) {
            throw new RuntimeException(e);
        }

        if (this.annotationClass != null) {
            if (Transient.class.equals(this.annotationClass)) {
                field.setModifiers(field.getModifiers() | javassist.Modifier.TRANSIENT);
            } else {
                // create the getter annotation attribute
                ConstPool constPool = ctClass.getClassFile().getConstPool();
                AnnotationsAttribute attribute = new AnnotationsAttribute(constPool,
                        AnnotationsAttribute.visibleTag);
                
                // create the annotation
                javassist.bytecode.annotation.Annotation fieldAnnotation =
                        new javassist.bytecode.annotation.Annotation(this.annotationClass.getName(), constPool);
                
                attribute.addAnnotation(fieldAnnotation);
                getterCtMethod.getMethodInfo().addAttribute(attribute);
                
            }
        }
        
        try {
            if (this.initializer == null){
                ctClass.addField(field);
            }
            else{
                ctClass.addField(field, initializer);
                
            }
            ctClass.addMethod(setterCtMethod);
            ctClass.addMethod(getterCtMethod);

        } catch (CannotCompileException e) {
            throw new RuntimeException(e);
        }
        
        super.visit(ctClass);
    }

    
    public CtMethod getFieldGetterCtMethod() {
        return getterCtMethod;
    }
    
    
    // return the method name by building it using the field name
    // e.g. field name is foo, the name of the method will be: [[PREFIX]]Foo
    private String getMethodName(final String prefix, final CtField field) {
        
        // build the method name e.g., [[PREFIX]]Foo
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(field.getName());
        builder.setCharAt(prefix.length(), Character.toUpperCase(builder.charAt(prefix.length())));
        String getterName = builder.toString();

        return getterName;
    }
}
