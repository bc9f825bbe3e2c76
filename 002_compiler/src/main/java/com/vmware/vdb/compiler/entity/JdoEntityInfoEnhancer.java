/*
 * Adds EntityInfo support to an already-compiled entity class by rewriting its bytecode with
 * Javassist. Unless the class already declares EntityInfo, enhanceJdoEntity adds that interface
 * and two generated methods that return the primary-key field's value and type. It then writes the
 * class file back into the directory the class was loaded from. The primary-key field is found
 * through the annotation type given at construction.
 */
package com.vmware.vdb.compiler.entity;

import com.vmware.vdb.compiler.common.resource.ReflectionUtils;
import com.vmware.vdb.entity.EntityInfo;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.NotFoundException;

/**
 * This class enhances given entity classes with EntityInfo functionality.
 *
 */
public class JdoEntityInfoEnhancer {

    private final Class<? extends Annotation> pkAnnotation;
    private final ReflectionUtils reflectionUtil;

    public JdoEntityInfoEnhancer(final Class<? extends Annotation> pkAnnotation) {
        this.pkAnnotation = pkAnnotation;
        reflectionUtil = new ReflectionUtils();
    }

    /**
     * Enhances the given entityClass with necessary functionality
     */
    public void enhanceJdoEntity(final Class<?> entityClass) throws CannotCompileException, NotFoundException, IOException {
        CtClass ctClass = reflectionUtil.newCtClassFor(entityClass);
        Set<Class<?>> interfaces = new HashSet<Class<?>>(Arrays.asList(entityClass.getInterfaces()));
        // Interfaces are compared by name rather than by Class identity, and only those declared
        // directly on entityClass are checked.
        Set<String> interfaceNames = mapToClassNames(interfaces);

        // Skips classes that already declare EntityInfo, so running the enhancer twice does not
        // add the same methods again.
        if (!interfaceNames.contains(EntityInfo.class.getName())) {
            // Javassist refuses changes to a frozen CtClass, so defrosting first lets the
            // interface and methods be added.
            ctClass.defrost();
            ctClass.addInterface(getEntityInfoInterface());

            String pkFieldName = getPrimaryKeyFieldName(ctClass, pkAnnotation);
            // Both generated methods read the same field, so its name is resolved once and shared.
            ctClass.addMethod(createGetPrimaryKeyValueMethod(ctClass, pkFieldName));
            ctClass.addMethod(createGetPrimaryKeyTypeMethod(ctClass, pkFieldName));

            // getPath decodes the code-source URI, so escapes such as %20 become plain characters,
            // and Javassist creates the package subdirectories beneath that directory.
            ctClass.writeFile(URI.create(entityClass.getProtectionDomain().getCodeSource().getLocation().toString()).getPath());
            // writeFile freezes the CtClass again, so defrosting here keeps the same instance
            // modifiable for later use.
            ctClass.defrost();
        }
    }

    /**
     * Maps given set of classes to set of class names.
     */
    private Set<String> mapToClassNames(Set<Class<?>> classes) {
        Set<String> result = new HashSet<String>();
        for (Class<?> clazz: classes) {
            result.add(clazz.getName());
        }
        return result;
    }

    /**
     * Finds primary key field name for given ctClass.
     */
    private String getPrimaryKeyFieldName(CtClass ctClass, Class<? extends Annotation> pkAnnotationClass) throws NotFoundException {
        String pkFieldName = reflectionUtil.getPkFieldName(ctClass, pkAnnotationClass);
        return pkFieldName;
    }

    /**
     * This method creates getPrimaryKeyValue method for given ctClass
     */
    private CtMethod createGetPrimaryKeyValueMethod(CtClass ctClass, String pkFieldName) throws CannotCompileException, NotFoundException {
        String methodBody = null;
        // Primitive fields are boxed because the generated method returns Object, e.g. an int
        // field id yields return new java.lang.Integer(id);.
        CtClass type = ctClass.getField(pkFieldName).getType();
        boolean isPkPrimitive = type.isPrimitive();

        if (isPkPrimitive) {
            methodBody = "return new java.lang." + wrapperName(type.getSimpleName()) + "("+pkFieldName+");";
        } else {
            methodBody = "return "+pkFieldName+";";
        }

        CtMethod ctMethod = CtNewMethod.make("public Object __vdo__getPrimaryKeyValue() {"+methodBody+"}", ctClass);
        return ctMethod;
    }

    /**
     * Returns the simple name of the wrapper class for the given primitive type name.
     */
    private String wrapperName(String primitiveName) {
        // Only int and char differ from their wrapper names. Other primitives are just
        // capitalized, e.g. long becomes Long.
        if ("int".equals(primitiveName)) {
            return "Integer";
        }
        if ("char".equals(primitiveName)) {
            return "Character";
        }
        return capitalize(primitiveName);
    }

    private String capitalize(String line) {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * This method creates getPrimaryKeyType method for given ctClass
     */
    private CtMethod createGetPrimaryKeyTypeMethod(CtClass ctClass, String pkFieldName) throws NotFoundException, CannotCompileException {
        String methodBody = null;
        CtClass type = ctClass.getField(pkFieldName).getType();
        boolean isPkPrimitive = type.isPrimitive();

        // A primitive field has no object to ask, so a class literal such as int.class is emitted.
        // Object fields return the runtime class of the current value, which may be a subclass of
        // the declared type.
        if (isPkPrimitive) {
            methodBody = "return "+type.getSimpleName()+".class;";
        } else {
            methodBody = "return "+pkFieldName+".getClass();";
        }

        CtMethod ctMethod = CtNewMethod.make("public Class __vdo__getPrimaryKeyType() {"+methodBody+"}", ctClass);
        return ctMethod;
    }

    /**
     * addInterface needs a CtClass rather than a Class.
     */
    private CtClass getEntityInfoInterface() {
        CtClass ctClass = reflectionUtil.newCtClassFor(EntityInfo.class);
        return ctClass;
    }

}
