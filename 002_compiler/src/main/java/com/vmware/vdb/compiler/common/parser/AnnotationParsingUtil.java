package com.vmware.vdb.compiler.common.parser;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.Declaration;
import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javassist.CtClass;

import org.apache.log4j.Logger;

/**
 * An utility class used to parse the annotations. The difficulty here is that a
 * processing of the annotated Vdb entity is conducted at the <i>compile time</i>,
 * and thus the usual {@link java.lang.annotation.Annotation annotation} handling mechanisms
 * gets unavailable. So, <i>node tree traversal</i> is used instead. Having said
 * that, all the annotation parsing methods are <i>indicative</i> &mdash; in order
 * to get a meaningful result the well-formed AST is expected.
 */
public class AnnotationParsingUtil {

  private static Logger log = Logger.getLogger(AnnotationParsingUtil.class);

  /**
   * <p>Collects all annotations that are:</p>
   * <ol>
   *   <li>nested to the specified <code>parentAnnotation</code>, and</li>
   *   <li>assigned to the specified <code>keyName</code> of the <code>parentAnnotation</code>, and &nbsp</li>
   *   <li>have the specified <code>annotationClassName</code> annotation type name.</li>
   * </ol>
   * For example, the method will return all the annotations of type <code>X</code> declared
   * within the <code>A2</code> annotation under the entry named <code>children</code>:
   * <pre>
   * &#064;Vdb
   * &#064;A2(children = {
   *   &#064;X(...)
   * }) 
   * public class MyClass() {}
   * </pre>
   * <p>If no annotations fit the specified <code>annotationClassName</code> annotation type, an 
   * empty collection is returned.</p>
   * 
   * @param annotationClassName the annotation type of the annotations to collect.
   * @param parentAnnotation the 'parental' annotation to look the nested annotations at.
   * @param keyName the name of the key that has such annotations attached.
   * @param mandatory <code>true</code> if and only if at least one such annotation is expected to be found,
   * an exception is thrown otherwise.
   * @return the collection of annotations mentioned.
   * @throws ParseException if at least one such annotation is expected to be found, but 
   * there are no such annotations attached to the <code>keyName</code>  key.
   */
  public Collection<AnnotationMirror> parseNestedAnnotations(
      String annotationClassName, AnnotationMirror parentAnnotation, String keyName, boolean mandatory) {
    
    new NotNullConstraint("parentAnnotation", parentAnnotation).enforce();
    log.debug("Parsing child annotations of type " + annotationClassName + " within " + parentAnnotation);
    Collection<AnnotationMirror> result = new LinkedList<AnnotationMirror>();
    Map<AnnotationTypeElementDeclaration, AnnotationValue> childAnnotationsMap =
      parentAnnotation.getElementValues();
    for (Map.Entry<AnnotationTypeElementDeclaration, AnnotationValue> entry : childAnnotationsMap.entrySet()) {
      if (keyName.equals(entry.getKey().getSimpleName()) &&
        entry.getValue().getValue() instanceof Collection<?>) {
        Collection<AnnotationValue> values = (Collection<AnnotationValue>) entry.getValue().getValue();
        if (values != null && !values.isEmpty()) {
          for (AnnotationValue value : values) {
            if (value.getValue() instanceof AnnotationMirror) {
              AnnotationMirror annotation = (AnnotationMirror) value.getValue();
              if (annotationClassName.equals(
                annotation.getAnnotationType().getDeclaration().getQualifiedName())) {
                result.add(annotation);
              }
            }
          }
        }
      }
    }
    if (mandatory && result.isEmpty()) {
      error("At least one " + annotationClassName + " expected at " + parentAnnotation);
    }
    log.debug("Found " + result.size());
    return result;
  }

  public AnnotationMirror parseSingleAnnotation(
      String annotationClassName, Collection<AnnotationMirror> annotationMirrors, Declaration context, boolean mandatory) {
    new NotNullConstraint("annotationClassName", annotationClassName).enforce();
    new NotEmptyStringConstraint("annotationClassName", annotationClassName).enforce();
    log.debug("Parsing for " + annotationClassName);
    if (annotationMirrors == null || annotationMirrors.isEmpty()) {
      if (!mandatory) {
        return null;
      }
      error(annotationClassName + " annotation expected at " + context.getPosition());
    }
    AnnotationMirror result = null;
    int i = 0;
    for (AnnotationMirror annotationMirror : annotationMirrors) {
      String actual = annotationMirror.getAnnotationType().getDeclaration().getQualifiedName();
      if (annotationClassName.equals(actual)) {
        result = annotationMirror;
        i++;
      }
    }
    if (i == 0 && mandatory) {
      error(annotationClassName + " annotation expected at " + context.getPosition());
    }
    else if (i > 1) {
      error("Single " + annotationClassName + " annotation expected at " + context.getPosition() + 
          ", but found " + i);
    }
    log.debug("Found " + result);
    return result;
  }
  
  public <T> T getAnnotation(CtClass cc, Class<T> clazz) {
    T result = null;
    try {
      result = (T) cc.getAnnotation(clazz);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    return result;
  }

  private void error(String message) {
    throw new ParseException(message);
  }

}
