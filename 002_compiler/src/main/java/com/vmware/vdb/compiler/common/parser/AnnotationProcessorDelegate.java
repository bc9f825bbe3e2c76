/*
 * Connects an annotation processing run to an EntityCompiler taken from a Spring context built
 * from a named configuration class. The constructor builds that context and fetches the compiler.
 * doProcess then loads each type declaration from the processor environment as a runtime class and
 * compiles it. Parse, SLA and compilation failures are reported per type through the processor
 * messager and the log. The context is closed when the loop ends.
 */
package com.vmware.vdb.compiler.common.parser;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.TypeDeclaration;
import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.sla.SlaException;
import com.vmware.vdb.compiler.EntityCompiler;
import com.vmware.vdb.compiler.exception.VdoCompilationException;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AnnotationProcessorDelegate {

  private static final Logger log = Logger.getLogger(AnnotationProcessorDelegate.class);

  private final EntityCompiler compiler;

  private final AnnotationProcessorEnvironment env;

  /**
   * Assigned as a side effect of getEntityCompiler during construction, and closed in the finally
   * block of doProcess.
   */
  private AnnotationConfigApplicationContext context;

  public AnnotationProcessorDelegate(String configClassName, AnnotationProcessorEnvironment env) {

    this.env = env;
    this.compiler = getEntityCompiler(configClassName);

  }

  public void doProcess() {

    Collection<TypeDeclaration> typeDeclarations = parseTypeDeclarations(env);

    try {
      for (TypeDeclaration typeDeclaration : typeDeclarations) {

        printInfo("[VDB] Processing " + typeDeclaration.getQualifiedName());

        // Catching inside the loop keeps one failing entity from stopping the rest. Other runtime
        // exceptions are not caught, so they end the loop, though the finally block still closes
        // the context.
        try {

          Class<?> classToCompile = getEntityClass(typeDeclaration);
          compiler.compile(classToCompile);

        }
        catch (ParseException parseException) {

          handleParseException(parseException);

        }
        catch (SlaException slaException) {

          handleSlaException(slaException);
        }

        catch(VdoCompilationException e) {

          handleVDOCompilationException(e);

        }

      }
    }
    finally {
      if(context != null){
        context.close();
      }
    }

  }

  private void printError(String message) {
    env.getMessager().printError(message);
    log.error(message);
  }

  private void printInfo(String message) {
    env.getMessager().printNotice(message);
    log.info(message);
  }

  private void handleVDOCompilationException(VdoCompilationException vdoCompilationException) {

    printError("[VDB] compilation exception: " + vdoCompilationException.getMessage());

  }

  private void handleParseException(ParseException e) {

    printError("[VDB] Can't parse requirements: " + e.getMessage());

  }

  private void handleSlaException(SlaException e) {

    printError("[VDB] Invalid requirements: " + e.getMessage());

  }

  private Class<?> getEntityClass(TypeDeclaration typeDeclaration)
      throws VdoCompilationException {

    Class<?> classToCompile = null;

    try {

      // Class.forName resolves through this class's own loader, so the entity must already be
      // compiled and visible to it. A missing class becomes a VdoCompilationException and is
      // reported like any other compilation failure.
      classToCompile = Class.forName(typeDeclaration
                                     .getQualifiedName());
      return classToCompile;

    }
    catch (ClassNotFoundException e) {

      throw new VdoCompilationException(e);

    }

  }

  private Collection<TypeDeclaration> parseTypeDeclarations(
                                                            AnnotationProcessorEnvironment env) {

    Collection<TypeDeclaration> typeDeclarations = env.getTypeDeclarations();

    // A null from the environment is treated as no declarations, so the loop simply does nothing.
    if (typeDeclarations == null) {
      typeDeclarations = Collections.emptyList();
    }

    return typeDeclarations;

  }

  private EntityCompiler getEntityCompiler(String configClassName) {

    // The thread's context class loader is replaced with this class's loader, so the configuration
    // class and the Spring context resolve against the processor's classpath. The previous loader
    // is not restored.
    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    Class<?> configClass;
    try {
      configClass = classLoader.loadClass(configClassName);
    }
    catch (ClassNotFoundException e){
      throw new RuntimeException(e);
    }


    context = new AnnotationConfigApplicationContext();
    context.setClassLoader(classLoader);
    context.register(configClass);
    // refresh must come after register so that the configuration's beans get created. getBean by
    // type then needs exactly one EntityCompiler bean in the context.
    context.refresh();

    return context.getBean(EntityCompiler.class);

  }

}
