/*
 * Picks a range mapper for a property by its name alone, plus the size of its invariant for some
 * names. The result is never null, because the final branch covers every name not listed.
 */
package com.vmware.vdb.compiler.common;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.compiler.common.impl.DummyValueRangeMapper;
import com.vmware.vdb.compiler.common.impl.ExactValueRangeMapper;
import com.vmware.vdb.compiler.common.impl.LowerValueRangeMapper;
import com.vmware.vdb.compiler.common.impl.UpperValueRangeMapper;

public class PropertyValueRangeMapperFactory {
  
  public PropertyValueRangeMapper newMapper(Property<? extends Dimension> property) {
    // A null property fails here, before getName is called.
    new NotNullConstraint("property", property).enforce();
    String propertyName = property.getName();
    PropertyValueRangeMapper result = null;
    // Names are matched exactly and case-sensitively.
    if (propertyName.equals("consistency") || 
      propertyName.equals("availability")) {
      result = new LowerValueRangeMapper(propertyName);
    } 
    else if (propertyName.equals("immutability") || 
             propertyName.equals("partition") ||
             propertyName.equals("language")) {
      // For example, an immutability property whose invariant already holds two values gets
      // DummyValueRangeMapper, whose methods only return null. With one value or none it gets
      // ExactValueRangeMapper.
      if (property.getInvariant().getValues().size() > 1) {
        result = new DummyValueRangeMapper();
      }
      else {
        result = new ExactValueRangeMapper(propertyName);
      }
    }
    else {
      // Every name not listed above lands here.
      result = new UpperValueRangeMapper(propertyName);
    }
    
    return result;
    
  }
  
}
