/*
 * Creates Javassist bytecode annotations of the JDO Extension type, always with vendorName "vdb".
 * One instance serves both entity and query property generation. The two key-name methods tell
 * callers which member of the enclosing annotation holds the extension array: "value" for a
 * class-level Extensions, "extensions" for a Query. These match what the parser reads back through
 * Extensions.value() and Query.extensions(), so generated entries can be parsed again.
 */
package com.vmware.vdb.compiler.jdo.resource;

import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory;

import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

import javax.jdo.annotations.Extension;

/**
 * Create instance of Extension annotation.
 * 
 */
public class ExtensionAnnotationFactory implements EntityPropertyAnnotationFactory, QueryPropertyAnnotationFactory {

  /*
   * (non-Javadoc)
   * 
   * @see com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory
   * #getEntityPropertiesKeyName()
   */
  @Override
  public String getEntityPropertiesKeyName() {
    // Extensions stores its children in its value member.
    return "value";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory#
   * getQueryPropertiesKeyName()
   */
  @Override
  public String getQueryPropertiesKeyName() {
    // Query stores its vendor extensions in its extensions member.
    return "extensions";
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory#newAnnotation
   * (java.lang.String, java.lang.String,
   * javassist.bytecode.ConstPool)
   */
  @Override
  public Annotation newAnnotation(String key, String value, ConstPool constPool) {
    // Every member value is built against the same ConstPool. Javassist requires that to be the
    // pool of the class file the annotation will be attached to.
    Annotation extensionAnnotation = new Annotation(Extension.class.getName(),
        constPool);
    // The parser keeps only vendorName "vdb", so this value must stay in step with it.
    extensionAnnotation.addMemberValue(
        "vendorName",
        new StringMemberValue(
            "vdb", constPool));
    extensionAnnotation
        .addMemberValue("key",
            new StringMemberValue(key, constPool));
    extensionAnnotation.addMemberValue(
        "value", new StringMemberValue(
            value, constPool));

    return extensionAnnotation;
  }

}
