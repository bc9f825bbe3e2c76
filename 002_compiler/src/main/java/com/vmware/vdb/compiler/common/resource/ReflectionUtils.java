/*
 * Reads, copies and rewrites bytecode annotations of entity classes through Javassist, and finds
 * those classes on a class path built from the working directory and from folders that callers
 * add. Construction seeds a URL set and appends the location holding EntityInfo to the shared
 * default ClassPool. newCtClassFor(String) first tries the system class loader, then falls back to
 * a URLClassLoader over the collected URLs, whose loader is appended to the pool. Primary-key
 * lookup scans declared getters before fields and then recurses into superclasses, and can strip
 * the key annotation as it goes. Query helpers map JDO and JPA annotation types to their attribute
 * names.
 */
package com.vmware.vdb.compiler.common.resource;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.compiler.common.PropertyValueRangeMapperFactory;
import com.vmware.vdb.compiler.jpa.EntityHint;
import com.vmware.vdb.compiler.resource.impl.AnnotationFilter;
import com.vmware.vdb.compiler.resource.impl.MemberValueCopyVisitor;
import com.vmware.vdb.compiler.resource.impl.PkAnnotationFilter;
import com.vmware.vdb.entity.EntityInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javassist.ClassClassPath;
import javassist.ClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Query;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;

import org.apache.log4j.Logger;

/**
 * Each instance holds its own set of class-path URLs, but all instances share the process-wide
 * default ClassPool, so paths appended by one instance are seen by every other.
 */
public class ReflectionUtils {

	/**
	 * Attribute names used to read and build annotations; VALUE is also the member holding the
	 * array of queries in a container annotation.
	 */
	public static final String NAME = "name";

	public static final String KEY = "key";

	public static final String VALUE = "value";

	public static final String VENDOR = "vendorName";

	public static final String VDB = "vdb";

	public static final String QUERY = "query";

	public static final String EXTENSIONS = "extensions";

	public static final String HINTS = "hints";
	
	/**
	 * The URL set must exist before addDefaultClassPath runs, because that method adds entries to
	 * it.
	 */
	public ReflectionUtils() {
		classPathSet = new HashSet<URL>();
		addDefaultClassPath();
	}

	/**
	 * Converts a directory or jar to a URL and adds it to the set that only the
	 * newCtClassFor(String) fallback consults; the HashSet keeps a repeated path once, and a
	 * malformed URL is rethrown unchecked.
	 */
	public void addClassPath(File path) {
		URL pathUrl = null;
		try {
			pathUrl = path.toURI().toURL();
		} catch (MalformedURLException e1) {
			throw new RuntimeException(e1);
		}
		classPathSet.add(pathUrl);
	}

	/**
	 * Builds a new annotation of the same type in the target's constant pool, because Javassist
	 * annotations refer to pool indices and can't be shared across class files. Returns null when
	 * the filter rejects the source; each member is copied by a MemberValueCopyVisitor that is
	 * given the same filter.
	 */
	public Annotation copyAnnotation(Annotation sourceAnnotation,
			CtClass target, AnnotationFilter annotationFilter) {
		if (annotationFilter != null && annotationFilter.filter(sourceAnnotation) == null) {
			return null;
		}
		
		MemberValueCopyVisitor memberValueVisitor = null;
		Annotation annotation = new Annotation(sourceAnnotation.getTypeName(),
				target.getClassFile().getConstPool());
		Set<String> sourceMemberNames = sourceAnnotation.getMemberNames();
		if (sourceMemberNames != null) {
			for (String memberName : sourceMemberNames) {
				MemberValue sourceMemberValue = sourceAnnotation
						.getMemberValue(memberName);
				memberValueVisitor = new MemberValueCopyVisitor(memberName,
						annotation, target, annotationFilter);
				sourceMemberValue.accept(memberValueVisitor);
			}
		}
		return annotation;
	}

	/**
	 * Compares element by element through toString, so distinct objects with identical string
	 * forms count as equal. A null actual array gives false; the expected array and all elements
	 * must be non-null.
	 */
	public boolean equals(Object[] expectedReflection, Object[] actualReflection) {
		if (actualReflection == null) {
			return false;
		}
		if (expectedReflection.length != actualReflection.length) {
			return false;
		}
		for (int i = 0; i < actualReflection.length; i++) {
			if (!(expectedReflection[i].toString().equals(actualReflection[i]
					.toString()))) {
				return false;
			}
		}
		return true;
	}
	
	public boolean filterAnnotations(AnnotationsAttribute annotationsAttr, AnnotationFilter annotationFilter) {
		if (annotationsAttr == null || annotationFilter == null) {
			return false;
		}
		boolean result = false;
		Annotation[] annotations = annotationsAttr.getAnnotations();
        List<Annotation> targetAnnotationList = new LinkedList<Annotation>();
		for (int i = 0; i < annotations.length; i++) {
			Annotation currAnnotation = annotations[i];
			if (annotationFilter.filter(currAnnotation) != null) {
				targetAnnotationList.add(currAnnotation);
			} else {
				result = true;
			}
		}
		annotationsAttr.setAnnotations(targetAnnotationList.toArray(new Annotation[targetAnnotationList.size()]));
		return result;
	}

	/**
	 * Returns a new array on each call; because the URLs come from a HashSet, their order is
	 * unspecified.
	 */
	public URL[] getClassPaths() {
		URL[] classPaths = new URL[classPathSet.size()];
		classPaths = classPathSet.toArray(classPaths);
		return classPaths;
	}

	/**
	 * Finds a query by name inside a container annotation on the class, whose VALUE member is an
	 * array of nested annotations that each carry a NAME string. Returns the requested string
	 * attribute of the first match, or null. When the container is absent, readOrCreateAnnotation
	 * yields one with an empty array, so the loop finds nothing and null is returned.
	 */
	public String getNamedQueryString(CtClass cc, String queryName,
			Class<? extends java.lang.annotation.Annotation> queriesAnnotationClass,
			String queryStringAttributeName) {
		Annotation queriesAnnotation = readOrCreateAnnotation(cc,
				queriesAnnotationClass);
		if (queriesAnnotation == null) {
			return null;
		}
		// reading member named "value" of type ArrayMemberValue
		ArrayMemberValue queriesMember = (ArrayMemberValue) queriesAnnotation
				.getMemberValue(VALUE);
		if (queriesMember == null) {
			return null;
		}
		MemberValue[] queryMembers = queriesMember.getValue();

		if (queryMembers == null) {
			return null;
		}
		AnnotationMemberValue queryAnnotationMember = null;
		Annotation queryAnnotation = null;
		String currentQueryName;
		// Each element must be a nested annotation with a string NAME member; any other member
		// type fails with ClassCastException, and a missing name fails with NullPointerException.
		for (int i = 0; i < queryMembers.length; i++) {
			queryAnnotationMember = (AnnotationMemberValue) queryMembers[i];
			Annotation currentQueryAnnotation = queryAnnotationMember.getValue();
			currentQueryName = ((StringMemberValue) currentQueryAnnotation
					.getMemberValue(NAME)).getValue();
			if (queryName.equals(currentQueryName)) {
				queryAnnotation = currentQueryAnnotation;
				break;
			}
		}
		if (queryAnnotation == null) {
			return null;
		}
		// The matched query must hold the requested attribute as a string member; getQueryValueKey
		// gives that attribute name for Query and NamedQuery.
		String result = ((StringMemberValue) queryAnnotation
				.getMemberValue(queryStringAttributeName)).getValue();
		return result;
	}

	/**
	 * Compares class names: JDO Query keeps its text in VALUE and JPA NamedQuery keeps it in
	 * QUERY; any other type gives null.
	 */
	public String getQueryValueKey(
			Class<? extends java.lang.annotation.Annotation> queryAnnotationClass) {
		if (Query.class.getName().equals(queryAnnotationClass.getName())) {
			return VALUE;
		} else if (NamedQuery.class.getName().equals(
				queryAnnotationClass.getName())) {
			return QUERY;
		}
		return null;
	}

	/**
	 * The same mapping for the attribute holding vendor options: EXTENSIONS for JDO Query, HINTS
	 * for JPA NamedQuery.
	 */
	public String getQueryExtensionsKey(
			Class<? extends java.lang.annotation.Annotation> queriesAnnotationClass) {
		if (Query.class.getName().equals(queriesAnnotationClass.getName())) {
			return EXTENSIONS;
		} else if (NamedQuery.class.getName().equals(
				queriesAnnotationClass.getName())) {
			return HINTS;
		}
		return null;
	}

	/**
	 * Names the attribute that carries the key of a property-style annotation: VENDOR for JDO
	 * Extension, NAME for JPA QueryHint and EntityHint, and null otherwise.
	 */
	public String getVendorNameAttribute(
			Class<? extends java.lang.annotation.Annotation> propertyAnnotationClass) {
		if (Extension.class.getName().equals(propertyAnnotationClass.getName())) {
			return VENDOR;
		} else if (QueryHint.class.getName().equals(
				propertyAnnotationClass.getName())
				|| EntityHint.class.getName().equals(
						propertyAnnotationClass.getName())) {
			return NAME;
		}
		return null;
	}

	/**
	 * Getter annotations win over field annotations because methods are scanned first, and only
	 * runtime-visible annotations are examined. When no class in the chain declares the key,
	 * recursion ends at a null superclass and returns null; a superclass the pool can't resolve
	 * raises IllegalArgumentException instead.
	 */
	public String getPkFieldName(
			CtClass entityCc,
			Class<? extends java.lang.annotation.Annotation> pkAnnotationClass) {
		CtMethod[] methods = entityCc.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			CtMethod method = methods[i];
			AnnotationsAttribute visibleAnnotationsAttr = (AnnotationsAttribute) method
					.getMethodInfo().getAttribute(
							AnnotationsAttribute.visibleTag);
			if (visibleAnnotationsAttr != null) {
				Annotation[] annotations = visibleAnnotationsAttr
						.getAnnotations();
				for (int j = 0; j < annotations.length; j++) {
					boolean isPKAnnotation = isPKAnnotation(annotations[j], pkAnnotationClass);
					if (isPKAnnotation) {
						// The property name is derived from the getter name; for example,
						// getOrderId gives orderId.
						return getFieldName(method);
					}
				}
			}
		}

		CtField[] fields = entityCc.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			CtField field = fields[i];
			AnnotationsAttribute visibleAnnotationsAttr = (AnnotationsAttribute) field
					.getFieldInfo().getAttribute(AnnotationsAttribute.visibleTag);
			if (visibleAnnotationsAttr != null) {
				Annotation[] annotations = visibleAnnotationsAttr
						.getAnnotations();
				for (int j = 0; j < annotations.length; j++) {
					boolean isPKAnnotation = isPKAnnotation(annotations[j], pkAnnotationClass);
					if (isPKAnnotation) {
						return field.getName();
					}
				}
			}
		}

		CtClass parentCtClass;
		try {
			parentCtClass = entityCc.getSuperclass();
			if (parentCtClass == null) {
				return null;
			}
		} catch (NotFoundException e) {
			throw new IllegalArgumentException(entityCc.getName()
					+ " doesn't have PrimaryKey annotated member");
		}
		return getPkFieldName(parentCtClass, pkAnnotationClass);
	}

	// Returns the primary key field name of the first member found with the
	// primary key annotation, and removes that annotation from the member
	public String getPkFieldNameAndFilter(
			CtClass entityCc,
			Class<? extends java.lang.annotation.Annotation> pkAnnotationClass) {
		String fieldName = null;
		
		CtMethod[] methods = entityCc.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			CtMethod method = methods[i];
			AnnotationsAttribute visibleAnnotationsAttr = (AnnotationsAttribute) method
					.getMethodInfo().getAttribute(
							AnnotationsAttribute.visibleTag);
			// filterAnnotations returns true only when it removed something, and here that counts
			// as finding the key. The key annotation is stripped from the member as a side effect,
			// and a member with no visible attribute yields false.
			boolean pkAnnotationFound = filterAnnotations(visibleAnnotationsAttr, 
					new PkAnnotationFilter(pkAnnotationClass));
			if (pkAnnotationFound) {
				fieldName = getFieldName(method);
				break;
			}
		}
		if (fieldName != null) {
			return fieldName;
		}

		CtField[] fields = entityCc.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			CtField field = fields[i];
			AnnotationsAttribute visibleAnnotationsAttr = (AnnotationsAttribute) field
					.getFieldInfo().getAttribute(AnnotationsAttribute.visibleTag);
			boolean pkAnnotationFound = filterAnnotations(visibleAnnotationsAttr,
					new PkAnnotationFilter(pkAnnotationClass));
			if (pkAnnotationFound) {
				fieldName = field.getName();
				break;
			}
		}
		if (fieldName != null) {
			return fieldName;
		}

		CtClass parentCtClass = null;
		try {
			parentCtClass = entityCc.getSuperclass();
			if (parentCtClass == null) {
				return null;
			}
		} catch (NotFoundException e) {
			throw new IllegalArgumentException(entityCc.getName()
					+ " doesn't have PrimaryKey annotated member");
		}
		// Every level returns at its first hit, so each call removes the key annotation from at
		// most one member in the hierarchy.
		return getPkFieldNameAndFilter(parentCtClass, pkAnnotationClass);
	}

	/**
	 * Each call creates a new URLClassLoader, whose parent is the system class loader, and appends
	 * it to the shared pool so that later pool.get calls can read the class bytes; these loaders
	 * pile up in the pool across calls.
	 */
	public Class<?> loadClass(String className, URL[] classPaths) {
		Class<?> clazz = null;
		ClassLoader cl = new URLClassLoader(classPaths);
		try {
			clazz = cl.loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(className + " can't be found!");
		}
		if (clazz == null) {
			throw new IllegalArgumentException(className + " can't be found!");
		}
		pool.appendClassPath(new LoaderClassPath(cl));
		return clazz;
	}

	/**
	 * Class.forName loads and initializes the class through the caller's loader, and the
	 * ClassClassPath then lets the pool read its bytes. If either step fails, the code falls back
	 * to the collected URLs; with no URLs it gives up with IllegalArgumentException.
	 */
	public CtClass newCtClassFor(String className) {
		CtClass result = null;
		try {
			Class<?> clazz = Class.forName(className);
			ClassPath classPath = new ClassClassPath(clazz);
			pool.appendClassPath(classPath);
			result = pool.get(className);
			
		} catch (NotFoundException | ClassNotFoundException e) {
			log.debug(className + " can't be found by system class loader!");
			URL[] classPaths = this.getClassPaths();
			if (classPaths.length > 0) {
				log.debug("Trying in: " + Arrays.toString(classPaths));
				// The returned Class is dropped; this call is made so its loader is appended to
				// the pool, which lets the following get succeed.
				loadClass(className, classPaths);
				try {
					result = pool.get(className);
				} catch (NotFoundException e1) {
					throw new IllegalArgumentException(className
							+ " can't be found!");
				}
				log.debug(className + " loaded: " + result);
			} else {
				log.warn("class path settings not found! Giving up.");
				throw new IllegalArgumentException(className
						+ " can't be found!");
			}
		}
		
		return result;
	}

	/**
	 * Uses a new ClassPool that includes the system path, kept apart from the shared pool, so the
	 * result never sees classes made by newEmptyCtClass. The given class's own path is inserted
	 * ahead of the others.
	 */
	public CtClass newCtClassFor(Class<?> clazz) {
		ClassPath classPath = new ClassClassPath(clazz);
		ClassPool classPool = new ClassPool(true);
		classPool.insertClassPath(classPath);
		CtClass result = null;
		try {
			result = classPool.get(clazz.getName());
		} catch (NotFoundException e) {
			log.debug("Could not load ct class: " + clazz.getName());
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * The class is created in the shared pool, so later lookups by this name through that pool
	 * return it.
	 */
	public CtClass newEmptyCtClass(String className) {
		CtClass destinationCtClass = pool.makeClass(className);
		return destinationCtClass;
	}

	/**
	 * Returns the class-level visible annotation of the given type or, if it is absent, a new one
	 * with an empty VALUE array. The new annotation is not added to the attribute, so a caller
	 * must store it for it to persist; the attribute itself is attached to the class file if it
	 * was missing.
	 */
	public Annotation readOrCreateAnnotation(CtClass cc,
			Class<? extends java.lang.annotation.Annotation> annotationClass) {
		ConstPool cp = cc.getClassFile().getConstPool();
		AnnotationsAttribute attr = readOrCreateVisibleTagAttribute(cc);
		String annotationClassName = annotationClass.getName();
		Annotation queriesAnnotation = attr.getAnnotation(annotationClassName);
		if (queriesAnnotation == null) {
			queriesAnnotation = new Annotation(annotationClassName, cp);
			ArrayMemberValue queriesMemberValue = new ArrayMemberValue(cp);
			queriesMemberValue.setValue(new MemberValue[0]);
			queriesAnnotation.addMemberValue(VALUE, queriesMemberValue);
		}
		return queriesAnnotation;
	}

	/**
	 * Makes sure the class file has a runtime-visible annotations attribute, attaching an empty
	 * one on first use so that later reads and writes share it.
	 */
	public AnnotationsAttribute readOrCreateVisibleTagAttribute(
			CtClass entityCtClass) {
		ConstPool constPool = entityCtClass.getClassFile().getConstPool();
		AnnotationsAttribute attr = (AnnotationsAttribute) entityCtClass
				.getClassFile().getAttribute(AnnotationsAttribute.visibleTag);
		if (attr == null) {
			attr = new AnnotationsAttribute(constPool,
					AnnotationsAttribute.visibleTag);
			ClassFile classFile = entityCtClass.getClassFile();
			classFile.addAttribute(attr);
		}
		return attr;
	}

	/**
	 * Maps each property's invariant through a range mapper to a Dimension, then wraps a
	 * factory-built annotation made from the property name and that dimension's external
	 * representation. Properties whose mapped value is null are skipped, so the array can be
	 * shorter than the set; a null or empty SLA yields an empty array.
	 */
	public MemberValue[] slaToAnnotationMemberValues(Sla sla,
			ConstPool constPool, PropertyAnnotationFactory annotationFactory) {
		if (sla == null || sla.getProperties().isEmpty()) {
			return new MemberValue[0];
		}
		MemberValue[] memberValues = null;
		Set<Property<? extends Dimension>> properties = sla.getProperties();
		List<AnnotationMemberValue> annotationMemberValueList = new LinkedList<AnnotationMemberValue>();
		for (Property<? extends Dimension> property : properties) {
			Dimension value = valueRangeMapperFactory.newMapper(property)
					.getValue(property.getInvariant());
			if (value == null) {
				continue;
			}
			String externalValueCode = value.getExternalRepresentation();
			AnnotationMemberValue annotationMemberValue = new AnnotationMemberValue(
					constPool);
			Annotation propertyAnnotation = annotationFactory.newAnnotation(property.getName(),externalValueCode, constPool);
			annotationMemberValue.setValue(propertyAnnotation);
			annotationMemberValueList.add(annotationMemberValue);
		}

		memberValues = annotationMemberValueList
				.toArray(new AnnotationMemberValue[annotationMemberValueList
						.size()]);
		return memberValues;
	}

	/**
	 * The location holding EntityInfo goes straight to the shared pool, not to the URL set, and
	 * URI.getPath decodes escapes such as %20 into a plain path. Relative to user.dir, at most one
	 * application classes folder and at most one common classes folder are then added.
	 */
	private void addDefaultClassPath() {

		// make the library holding EntityInfo visible to the class pool
		try {
			pool.appendClassPath(URI.create(EntityInfo.class.getProtectionDomain()
					.getCodeSource().getLocation().toString()).getPath());
		} catch (NotFoundException e) {
			e.printStackTrace();
		}

		String userDirectoryPath = System.getProperty("user.dir");
		if (userDirectoryPath == null || userDirectoryPath.trim().isEmpty()) {
			log.debug("User directory not found and won't be used for relative path searching during classloading");
			return;
		}
		File[] classPaths = new File[] {
				new File(userDirectoryPath + "/target/classes"),
				new File(userDirectoryPath + "/example" + "/target/classes"),
				new File(userDirectoryPath + "/app-store-services" + "/target/classes"),
				new File(userDirectoryPath + "/examples/app-store-services" + "/target/classes"),
				new File(userDirectoryPath + "/java-to-cpp-adapter-integration-tests" + "/target/classes")
			};
		addFirstFoundClassPath(classPaths);
		classPaths = new File[] {
				new File(userDirectoryPath + "/../../common/target/classes"),
				new File(userDirectoryPath + "/../common/target/classes"),
				new File(userDirectoryPath + "/common" + "/target/classes") };
		addFirstFoundClassPath(classPaths);
	}

	/**
	 * Array order is priority: once one candidate exists, the later ones are ignored.
	 */
	private void addFirstFoundClassPath(File[] classPaths){
		for (File classPath : classPaths) {
			if (classPath.exists()) {
				addClassPath(classPath);
				log.debug("Class path added: " + classPath);
				break;
			}
		}
	}

	/**
	 * Drops a three-character prefix and lowercases the next character; for example, getId gives
	 * id. The method name must be at least four characters long.
	 */
	private String getFieldName(CtMethod method) {
		String fieldName = method.getName().substring("get".length());
		fieldName = fieldName.substring(0, 1).toLowerCase()
				+ fieldName.substring(1);
		return fieldName;
	}

	/**
	 * Compares fully qualified type names, so matching works without loading the annotation class.
	 */
	private boolean isPKAnnotation(Annotation annotation, Class<? extends java.lang.annotation.Annotation> pkAnnotationClass) {
		boolean result = annotation.getTypeName().equals(pkAnnotationClass.getName());
		return result;
	}

	private static final Logger log = Logger.getLogger(ReflectionUtils.class);

	/**
	 * URLs used only by the fallback in newCtClassFor(String).
	 */
	private final Set<URL> classPathSet;

	/**
	 * ClassPool.getDefault returns a single process-wide pool, so paths appended here affect every
	 * user of it.
	 */
	private final ClassPool pool = ClassPool.getDefault();

	/**
	 * Supplies the mapper that turns each SLA property's invariant into a Dimension.
	 */
	private final PropertyValueRangeMapperFactory valueRangeMapperFactory = new PropertyValueRangeMapperFactory();
}
