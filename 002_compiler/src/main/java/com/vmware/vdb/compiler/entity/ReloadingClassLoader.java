/*
 * Loads chosen classes again from their class files on disk, so bytecode rewritten after the first
 * load can be used, while every other name goes to the parent loader. The constructor records the
 * classes by name, and loadClass reads the file that sits beside where each original was loaded
 * from.
 */
package com.vmware.vdb.compiler.entity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class loads specified classes and reloads them from filesystem.
 * All other classes would be loaded from parent classLoader.
 *
 */
public class ReloadingClassLoader extends ClassLoader {

    /**
     * Keeps each original Class, whose code source locates the file and whose protection domain is
     * reused.
     */
    private final Map<String, Class<?>> classesToReloadMap = new HashMap<String, Class<?>>();
    private final Set<String> classesToReloadNames = new HashSet<String>();

    public ReloadingClassLoader(final ClassLoader parent, final Set<Class<?>> classesToReload){
        super(parent);
        for (Class<?> clazz: classesToReload){
            classesToReloadMap.put(clazz.getName(), clazz);
            classesToReloadNames.add(clazz.getName());
        }
    }

    @Override
    public Class<?> loadClass(final String className) throws ClassNotFoundException {
        if (!classesToReloadNames.contains(className)){
            return super.loadClass(className);
        }
        try {
            Class<?> classToLoad = classesToReloadMap.get(className);
            String filePath = getPath(classToLoad);
            InputStream input = new FileInputStream(filePath);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int data = input.read();

            while(data != -1){
                buffer.write(data);
                data = input.read();
            }

            input.close();
            byte[] classData = buffer.toByteArray();
            // Defining the bytes in this loader, not the parent, yields a separate class under the
            // original protection domain.
            Class<?> definedClass = defineClass(className, classData, 0, classData.length,
                    classToLoad.getProtectionDomain());
            return definedClass;
        } catch (FileNotFoundException e) {
            // loadClass may only declare ClassNotFoundException, so I/O failures are wrapped
            // unchecked.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String getPath(Class<?> clazz) {
        String pathSeparator = System.getProperty("file.separator");
        // For com.x.Foo this gives com/x/Foo on Unix. It is appended directly to the location
        // path, which ends with a separator for a directory code source.
        String relativePathToCodeSource = clazz.getName().replace(".",pathSeparator);

        return URI.create(clazz.getProtectionDomain().getCodeSource().getLocation().toString()).getPath() + relativePathToCodeSource + ".class";
    }

}
