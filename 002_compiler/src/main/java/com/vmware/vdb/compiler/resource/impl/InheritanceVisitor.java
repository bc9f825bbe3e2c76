/*
 * Copies the superclass and interfaces of each visited class onto one fixed target class, then
 * passes the visited class to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.NotFoundException;

public class InheritanceVisitor extends MemoryVisitor<CtClass> {
	
	private final CtClass targetCtClass;

	public InheritanceVisitor(CtClass targetCtClass) {
		this.targetCtClass = targetCtClass;
	}


	@Override
	public void visit(CtClass sourceCtClass) {
		
		// Javassist lookup or compile failures become IllegalArgumentException, and the base visit
		// is then skipped.
		try {
			CtClass[] interfaces = sourceCtClass.getInterfaces();
			CtClass superclass = sourceCtClass.getSuperclass();
			this.targetCtClass.setInterfaces(interfaces);
			this.targetCtClass.setSuperclass(superclass);
		} catch (NotFoundException e) {
			throw new IllegalArgumentException(e);
		} catch (CannotCompileException e) {
			throw new IllegalArgumentException(e);
		}
		
		super.visit(sourceCtClass);
	}
		
}
