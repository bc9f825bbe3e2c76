/*
 * STAND-IN for Sun's `apt` tool (the annotation processing tool of JDK 5 to 7), which is gone
 * from the JDK and served by no registry. It does only the host's part that the vDB compiler
 * needs: it builds a com.sun.mirror environment for compiled classes (their type declarations,
 * the supported annotation types present on them, a messager printing notices and errors), asks
 * the factory for a processor and runs it.
 *
 * Usage: java --add-opens java.base/java.lang=ALL-UNNAMED -cp ... com.vmware.vdb.stubs.Apt
 *            <annotation processor factory class> <entity class>...
 * The exit code is 1 when the processor printed an error.
 */
package com.vmware.vdb.stubs;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Apt {

    public static void main(String[] args) throws Exception {
        int errors = run(args[0], Arrays.copyOfRange(args, 1, args.length));
        System.exit(errors > 0 ? 1 : 0);
    }

    /**
     * @return the number of errors the processor printed
     */
    public static int run(String factoryClassName, String... classNames) throws Exception {
        AnnotationProcessorFactory factory = (AnnotationProcessorFactory) Class.forName(factoryClassName)
                .getDeclaredConstructor().newInstance();

        List<TypeDeclaration> types = new ArrayList<TypeDeclaration>();
        Map<String, AnnotationTypeDeclaration> annotationTypes = new LinkedHashMap<String, AnnotationTypeDeclaration>();
        for (String className : classNames) {
            Class<?> clazz = Class.forName(className);
            types.add(declaration(TypeDeclaration.class, className));
            for (Annotation annotation : clazz.getAnnotations()) {
                String annotationType = annotation.annotationType().getName();
                if (factory.supportedAnnotationTypes().contains(annotationType)) {
                    annotationTypes.put(annotationType, declaration(AnnotationTypeDeclaration.class, annotationType));
                }
            }
        }

        int[] errors = { 0 };
        Messager messager = mirror(Messager.class, "messager", name -> args -> {
            String message = String.valueOf(args[args.length - 1]);
            if (name.equals("printError")) {
                errors[0]++;
                System.err.println("error: " + message);
            } else {
                System.out.println("Note: " + message);
            }
            return null;
        });
        AnnotationProcessorEnvironment env = mirror(AnnotationProcessorEnvironment.class, "environment", name -> {
            switch (name) {
            case "getTypeDeclarations":
                return args -> Collections.unmodifiableList(types);
            case "getMessager":
                return args -> messager;
            default:
                return null;
            }
        });

        factory.getProcessorFor(new HashSet<AnnotationTypeDeclaration>(annotationTypes.values()), env).process();
        return errors[0];
    }

    private static <T> T declaration(Class<T> type, String qualifiedName) {
        return mirror(type, qualifiedName, name -> name.equals("getQualifiedName") ? args -> qualifiedName : null);
    }

    /*
     * Implements a mirror interface: each method answers through the function the name gives,
     * Object's methods through the backing object.
     */
    private static <T> T mirror(Class<T> type, Object backing, Function<String, Function<Object[], Object>> methods) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(backing, args);
            }
            Function<Object[], Object> answer = methods.apply(method.getName());
            if (answer == null) {
                throw new UnsupportedOperationException(method.getName() + " is not provided by the apt stand-in");
            }
            return answer.apply(args == null ? new Object[0] : args);
        }));
    }
}
