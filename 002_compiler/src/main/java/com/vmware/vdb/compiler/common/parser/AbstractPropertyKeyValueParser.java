/*
 * Base for parsers that read a class's annotations as string key/value pairs. parse loads the
 * class as a javassist CtClass through ReflectionUtils, then passes it to two subclass hooks. One
 * hook yields entity-level pairs and the other yields lists of pairs keyed by string per query.
 * Both results are wrapped in one VdoEntityProperties. parserChildren and getAnnotationUtil help
 * subclasses collect nested annotations.
 */
package com.vmware.vdb.compiler.common.parser;

import com.vmware.vdb.common.KeyValue;
import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;
import com.vmware.vdb.compiler.entity.VdoEntityProperties;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import javassist.CtClass;

public abstract class AbstractPropertyKeyValueParser implements PropertyKeyValueParser {
  
  protected ReflectionUtils reflectionUtils;

  public AbstractPropertyKeyValueParser() {
    this.reflectionUtils = new ReflectionUtils();
  }
  
  private CtClass loadClass(Class<?> clazz) {
    // Rejects a null class before ReflectionUtils is asked for its CtClass.
    new NotNullConstraint("clazz", clazz).enforce();
    CtClass cc = reflectionUtils.newCtClassFor(clazz);
    return cc;
  }

  @Override
  public VdoEntityProperties<KeyValue<String, String>> parse(Class<?> entityClass)
    throws ParseException {
    // The entity hook runs before the query hook, and both receive the same CtClass.
    CtClass cc = loadClass(entityClass);
    List<KeyValue<String, String>> entityProperties =
      parseEntityVdbAnnotations(cc);
    Map<String, List<KeyValue<String, String>>> queryProperties =
      parseQueryVdbAnnotations(cc);
    return new VdoEntityProperties<KeyValue<String,String>>(entityProperties, queryProperties);
  }
  
  protected abstract List<KeyValue<String, String>> parseEntityVdbAnnotations(CtClass cc);
  
  protected abstract Map<String, List<KeyValue<String, String>>> parseQueryVdbAnnotations(CtClass cc);

  /**
   * With a parent annotation, its children come from the traversal strategy. Without one, a
   * childClass annotation placed directly on the class counts as the only child. The result is
   * never null, so callers can loop over it without checks.
   */
  protected <P extends Annotation, C extends Annotation> C[] parserChildren(
      P parent, ParentToChildrenTraversalStrategy<P, C> descender, Class<C> childClass, CtClass cc) {
    C[] children = null;
    if (parent != null) {
      children = descender.descend(parent);
    } else {
      C child = getAnnotationUtil().getAnnotation(cc, childClass);
      if (child != null) {
        // The array is created through reflection because generic arrays of C cannot be created
        // directly.
        children = (C[]) Array.newInstance(childClass, 1);
        children[0] = child;
      }
    }
    // This also covers a strategy that returns null: the caller still gets an empty array of
    // childClass.
    if (children == null) {
      children = (C[]) Array.newInstance(childClass, 0);
    }
    return children;
  }

  protected AnnotationParsingUtil getAnnotationUtil() {
    return annotationParsingUtil;
  }

  /**
   * Initialized at its declaration, so subclasses have it as soon as construction starts.
   */
  private final AnnotationParsingUtil annotationParsingUtil = new AnnotationParsingUtil();

  protected interface ParentToChildrenTraversalStrategy<P extends Annotation, C extends Annotation> {
    
    public C[] descend(P parent);

  }

}
