/*
 * An apt factory that advertises the JPA annotation names plus the two entity-hint names. It hands
 * out a JpaAnnotationProcessor when apt reports any of them.
 */
package com.vmware.vdb.compiler.jpa;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.AnnotationProcessors;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class JpaAnnotationProcessorFactory implements AnnotationProcessorFactory {
  /**
   * Not final because the static block replaces it with an unmodifiable view once filled. Callers
   * of supportedAnnotationTypes() therefore cannot alter the set that apt matches against.
   */
  private static Collection<String> SUPPORTED_ANNOTATIONS = new ArrayList<String>();
  
  static {
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.JPA_ANNOTATIONS_ENTITY);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.JPA_ANNOTATIONS_ID);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.JPA_ANNOTATIONS_NAMED_QUERIES);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.JPA_ANNOTATIONS_NAMED_QUERY);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.JPA_ANNOTATIONS_QUERY_HINT);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.VDO_ANNOTATIONS_ENTITY_HINTS);
    SUPPORTED_ANNOTATIONS.add(JpaAnnotationProcessor.VDO_ANNOTATIONS_ENTITY_HINT);
    
    // Wrapping after all seven adds keeps the additions legal while blocking later changes through
    // the returned collection.
    SUPPORTED_ANNOTATIONS = Collections.unmodifiableCollection(SUPPORTED_ANNOTATIONS);
  }

  /* (non-Javadoc)
   * @see com.sun.mirror.apt.AnnotationProcessorFactory#getProcessorFor(java.util.Set, com.sun.mirror.apt.AnnotationProcessorEnvironment)
   */
  @Override
  public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> atds, AnnotationProcessorEnvironment env) {
    // A null or empty set means none of the supported annotations were found, so a no-op processor
    // is returned and the delegate never runs.
    if (atds == null || atds.isEmpty()) {
      return AnnotationProcessors.NO_OP;
    } else {
      // A new processor, with its own delegate, is created for each call.
      return new JpaAnnotationProcessor(env);
    }
  }

  /* (non-Javadoc)
   * @see com.sun.mirror.apt.AnnotationProcessorFactory#supportedAnnotationTypes()
   */
  @Override
  public Collection<String> supportedAnnotationTypes() {
    return SUPPORTED_ANNOTATIONS;
  }

  /* (non-Javadoc)
   * @see com.sun.mirror.apt.AnnotationProcessorFactory#supportedOptions()
   */
  @Override
  public Collection<String> supportedOptions() {
    // No apt command-line options are recognised.
    return Collections.emptyList();
  }
}
