/*
 * An apt annotation processor for the JDO flavour of the compiler: all work is passed to an
 * AnnotationProcessorDelegate built from a configuration class name and the processing
 * environment. process() only runs that delegate. The public constants hold the fully qualified
 * names of the JDO annotation types as strings.
 */
package com.vmware.vdb.compiler.jdo;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.vmware.vdb.compiler.common.parser.AnnotationProcessorDelegate;

public class VdbAnnotationProcessor implements AnnotationProcessor {
  private final AnnotationProcessorDelegate annotationProcessorDelegate;
  
  /**
   * Passed by name only, so renaming that configuration class must be matched here.
   */
  private static final String CONFIG_CLASS_NAME = "com.vmware.vdb.compiler.config.JdoConfig";
  
  public static final String JDO_ANNOTATIONS_EXTENSION = "javax.jdo.annotations.Extension";
  public static final String JDO_ANNOTATIONS_EXTENSIONS = "javax.jdo.annotations.Extensions";
  public static final String JDO_ANNOTATIONS_PERSISTENCE_CAPABLE = "javax.jdo.annotations.PersistenceCapable";
  public static final String JDO_ANNOTATIONS_PRIMARY_KEY = "javax.jdo.annotations.PrimaryKey";
  public static final String JDO_ANNOTATIONS_QUERIES = "javax.jdo.annotations.Queries";
  public static final String JDO_ANNOTATIONS_QUERY = "javax.jdo.annotations.Query";

  public VdbAnnotationProcessor(final AnnotationProcessorEnvironment env) {
    this.annotationProcessorDelegate = new AnnotationProcessorDelegate(CONFIG_CLASS_NAME, env);
  }
    
  public void process() {
    annotationProcessorDelegate.doProcess();
  }
}
