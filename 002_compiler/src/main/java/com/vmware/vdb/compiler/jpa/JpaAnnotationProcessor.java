/*
 * The JPA counterpart of the JDO processor. It is an apt processor whose only work is running an
 * AnnotationProcessorDelegate configured with the JpaConfig class name. The public constants give
 * the annotation type names as strings, and JpaAnnotationProcessorFactory registers every one of
 * them as a supported type.
 */
package com.vmware.vdb.compiler.jpa;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.vmware.vdb.compiler.common.parser.AnnotationProcessorDelegate;

public class JpaAnnotationProcessor implements AnnotationProcessor {
  
  private final AnnotationProcessorDelegate annotationProcessorDelegate;
  
  private static final String CONFIG_CLASS_NAME = "com.vmware.vdb.compiler.config.JpaConfig";
  
  public static final String JPA_ANNOTATIONS_ENTITY = "javax.persistence.Entity";
  public static final String JPA_ANNOTATIONS_ID= "javax.persistence.Id";
  public static final String JPA_ANNOTATIONS_NAMED_QUERIES = "javax.persistence.NamedQueries";
  public static final String JPA_ANNOTATIONS_NAMED_QUERY = "javax.persistence.NamedQuery";
  public static final String JPA_ANNOTATIONS_QUERY_HINT = "javax.persistence.QueryHint";
  /**
   * The last two names point at this package's own hint annotations rather than javax.persistence
   * types.
   */
  public static final String VDO_ANNOTATIONS_ENTITY_HINTS = "com.vmware.vdb.compiler.jpa.EntityHints";
  public static final String VDO_ANNOTATIONS_ENTITY_HINT = "com.vmware.vdb.compiler.jpa.EntityHint";
  
  public JpaAnnotationProcessor(final AnnotationProcessorEnvironment env) {
    this.annotationProcessorDelegate = new AnnotationProcessorDelegate(CONFIG_CLASS_NAME, env);
  }
    
  public void process() {
    annotationProcessorDelegate.doProcess();
  }
}
