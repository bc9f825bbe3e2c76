package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import java.lang.annotation.Annotation;

import javassist.bytecode.annotation.StringMemberValue;

/**
 * Filters out VDB specific extensions from the property annotations: a property
 * annotation whose vendor name starts with "vdb" is dropped.
 */
public class VdbExtensionAnnotationFilter implements AnnotationFilter {
   private final ReflectionUtils reflectionUtils;
   private final Class<? extends Annotation> propertyAnnotationClass;

   public VdbExtensionAnnotationFilter(Class<? extends Annotation> propertyAnnotationClass) {
      new NotNullConstraint("propertyAnnotationClass", propertyAnnotationClass).enforce();
      this.propertyAnnotationClass = propertyAnnotationClass;
      this.reflectionUtils = new ReflectionUtils();
   }

   @Override
   public javassist.bytecode.annotation.Annotation filter(javassist.bytecode.annotation.Annotation annotation) {
      if(!propertyAnnotationClass.getName().equals(annotation.getTypeName())) {
         // no need for more validation, this is not a property annotation
         return annotation;
      }
      StringMemberValue vendorNameMemberValue = (StringMemberValue)annotation.getMemberValue(reflectionUtils.getVendorNameAttribute(propertyAnnotationClass));
      if(vendorNameMemberValue != null && vendorNameMemberValue.getValue().startsWith("vdb")) {
         return null;
      }
      return annotation;
   }
}
