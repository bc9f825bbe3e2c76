/*
 * Makes a fixed target class extend each visited class by setting it as the superclass, then
 * passes the visited class to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import javassist.CannotCompileException;
import javassist.CtClass;

public class ClassInheritanceVisitor extends MemoryVisitor<CtClass> {

    public ClassInheritanceVisitor(CtClass targetEntity) {
        new NotNullConstraint("targetEntity", targetEntity).enforce();

        this.targetEntity = targetEntity;
    }

    @Override
    public void visit(CtClass entity) {
	try {
		// Each visit replaces the superclass, so the last class visited wins.
		targetEntity.setSuperclass(entity);
	} catch (CannotCompileException e) {
		throw new RuntimeException(e);
	}
        super.visit(entity);
    }

    private final CtClass targetEntity;
}
