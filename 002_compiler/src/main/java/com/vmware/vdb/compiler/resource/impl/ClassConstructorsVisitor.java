/*
 * Copies each constructor declared on a visited source class into a fixed target class with
 * CtNewConstructor.copy, then hands the source to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import javassist.CannotCompileException;
import javassist.ClassMap;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtNewConstructor;

public class ClassConstructorsVisitor extends MemoryVisitor<CtClass> {
	
    
	public ClassConstructorsVisitor(CtClass targetCtClass) {
        	new NotNullConstraint("targetCtClass", targetCtClass).enforce();

        	this.targetCtClass = targetCtClass;
	}

    @Override
    public void visit(CtClass sourceCtClass) {
    	CtConstructor[] sourceCtConstructor = sourceCtClass.getDeclaredConstructors();
    	// Null supplies no caller-provided class name mapping to the copy.
    	ClassMap translateMap = null;
    	try {
    		for(int i=0;i < sourceCtConstructor.length;i++){
    			CtConstructor ctor = sourceCtConstructor[i];
			    CtConstructor targetCtConstructor = CtNewConstructor.copy(ctor, targetCtClass, translateMap);
			    targetCtClass.addConstructor(targetCtConstructor);
    		}
		} catch (CannotCompileException ex) {
			// A compile failure is rethrown unchecked and ends the visit before the base visitor
			// runs. Constructors added before the failure stay on the target.
			throw new RuntimeException(ex);
		}

        super.visit(sourceCtClass);
    }


    private final CtClass targetCtClass;


}
