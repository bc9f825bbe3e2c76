/*
 * Writes Java source for a public copyStateTo method that takes an instance of the visited class,
 * compiles it with CtMethod.make and adds it to that class. The generated method assigns each
 * non-final declared field of this to the same field of the argument, and then the class goes to
 * the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.Modifier;

import org.apache.log4j.Logger;

/**
 * Adds a copyStateTo method that copies all non-final fields to another instance of the class.
 */
public class EntityCopyStateToMethodVisitor extends MemoryVisitor<CtClass> {

    public EntityCopyStateToMethodVisitor() {
        super();
    }

    @Override
    public void visit(CtClass ctClass) {
        String className = ctClass.getName();
        CtField[] ctFields = ctClass.getDeclaredFields();
        // A null field array is treated as empty, giving a method with an empty body.
        if (ctFields == null) {
            ctFields = new CtField[0];
        }
        StringBuilder sb = new StringBuilder();
        sb.append("public void " + METHOD_NAME + "(" + className + " that) {\n");
        for (CtField f : ctFields) {
            // Final fields are left out, since a plain method may not assign them; for fields a
            // and final b, the body is just "that.a = this.a;".
            if (!Modifier.isFinal(f.getModifiers())) {
                String fieldName = f.getName();
                sb.append("\tthat." + fieldName + " = this." + fieldName + ";\n");
            }
        }
        sb.append("}\n");
        String src = sb.toString();
        if (log.isDebugEnabled()) {
            log.debug("Adding " + METHOD_NAME + " to " + className + ":\n" + src);
        }
        
        CtMethod method = null;
        try {
            method = CtMethod.make(src, ctClass);
            ctClass.addMethod(method);
        } catch (CannotCompileException ex) {
            log.error("Can not add " + METHOD_NAME + " to " + ctClass.getName() + ":" + ex.getMessage());
            // The failure is logged, then rethrown unchecked, so the base visitor is not reached.
            throw new RuntimeException(ex);
        }
        super.visit(ctClass);
    }

    public static final String METHOD_NAME = "copyStateTo";
    private static final Logger log = Logger.getLogger(EntityCopyStateToMethodVisitor.class);
}
