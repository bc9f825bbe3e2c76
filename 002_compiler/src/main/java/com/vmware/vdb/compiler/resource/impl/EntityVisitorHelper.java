/*
 * Copies annotations onto a generated class and then loads that class into the JVM.
 * newClassAnnotationsCopyVisitor builds a ClassAnnotationsVisitor for a target CtClass. The
 * visitor uses three annotation filters looked up by key in the shared annotations map.
 * generateResource then loads the finished target next to the source entity class, in the same
 * class loader and protection domain.
 */
package com.vmware.vdb.compiler.resource.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.bytecode.ClassFilePrinter;

import org.apache.log4j.Logger;

public class EntityVisitorHelper {
	
	private final Map<String, Class<? extends Annotation>> annotationsMap;

	public EntityVisitorHelper(Map<String, Class<? extends Annotation>> annotationsMap) {
		this.annotationsMap = annotationsMap;
	}

	public ClassAnnotationsVisitor newClassAnnotationsCopyVisitor(CtClass target) {
		
		// The three filters run in this order inside the SerialAnnotationFilter: entity hint, then
		// query hint, then queries/query. A null from any of them stops the chain for that
		// annotation.
		AnnotationFilter vdbEntityHintAnnotationFilter = new VdbExtensionAnnotationFilter(annotationsMap.get("entityHint"));
		AnnotationFilter vdbQueryHintAnnotationFilter = new VdbExtensionAnnotationFilter(annotationsMap.get("queryHint"));
		AnnotationFilter queryFilter = new QueryAnnotationFilter(annotationsMap.get("queries"), annotationsMap.get("query"));
		AnnotationFilter annotationFilter = new SerialAnnotationFilter(
									vdbEntityHintAnnotationFilter, 
									vdbQueryHintAnnotationFilter, 
									queryFilter
								);

		AnnotationVisitor annotationVisitor = new AnnotationVisitor(target, annotationFilter);
		return new ClassAnnotationsVisitor(target, annotationVisitor);
	}

	public Map<String, Class<? extends Annotation>> getPersistenceApiAnnotations() {
		
		return this.annotationsMap;
	}

	public Class<?> generateResource(CtClass sourceCtClass, CtClass targetCtClass) {
		
		// Rendering the whole class file is costly, so it is done only when debug logging is on.
		if (log.isDebugEnabled()) {
			logClassReflection(targetCtClass);
		}
		Class<?> targetClass = null;
		Class<?> entityClass = null;
		try {
			// The source class is loaded by name. Its class loader and protection domain are where
			// the generated class gets defined, so the two share visibility.
			entityClass = Class.forName(sourceCtClass.getName());
			targetClass = targetCtClass.toClass(entityClass.getClassLoader(), entityClass.getProtectionDomain());
			return targetClass;
		} catch (CannotCompileException e) {
			// Only toClass throws CannotCompileException, and it runs after Class.forName, so
			// entityClass is already set here.
			log.error(entityClass.getName() + " won't compile: " + e.getMessage());
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	private void logClassReflection(CtClass targetCtClass) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		ClassFilePrinter.print(targetCtClass.getClassFile(), pw);

		// Flushing the PrintWriter first makes sure the printed class file is in the StringWriter
		// buffer before it is read.
		pw.flush();
		sw.flush();
		String classHumanReadableRepr = sw.getBuffer().toString();		
		log.debug("Entity generated " + targetCtClass + "\n" + classHumanReadableRepr);
	}

	private final static Logger log = Logger.getLogger(EntityVisitorHelper.class);
}
