/*
 * Writes an instruction file for each visited resource class. It serializes a Javassist class
 * built for the same name into the directory and file name that SerializationUtil picks, then
 * hands the class to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.sla.impl.SerializationUtil;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javassist.CtClass;

public class ResourceSerializingVisitor extends MemoryVisitor<Class<?>> {

	private final SerializationUtil serializationUtil;
	private final ReflectionUtils reflectionUtil;

	public ResourceSerializingVisitor() {
		this.serializationUtil = new SerializationUtil();
		this.reflectionUtil = new ReflectionUtils();
	}

	@Override
	public void visit(Class<?> resourceClass) {
		
		serialize(resourceClass);
		
		super.visit(resourceClass);
	}

	//----------------------------------------------------------------------------------------------
	private void serialize(Class<?> resourceClass) {

		File baseDir = this.serializationUtil.getDirectory(resourceClass);
		// This is only checked when assertions are enabled; otherwise a missing directory surfaces
		// as FileNotFoundException when the output stream is opened.
		assert baseDir != null && baseDir.exists();
		
		String fileName = this.serializationUtil.getInstructionFileName(resourceClass);
		File instructionFile = new File(baseDir, fileName);
		
		CtClass ctClass = this.reflectionUtil.newCtClassFor(resourceClass.getName());
		FileOutputStream fos = null;
		// The checked FileNotFoundException is wrapped in a RuntimeException because visit
		// declares no checked exceptions.
		try {
			fos = new FileOutputStream(instructionFile);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		this.serializationUtil.serialize(ctClass, fos);
	}
}
