/*
 * Maps values of one named property to ranges built by PropertyFactory, and maps a range back to
 * its smallest value.
 */
package com.vmware.vdb.compiler.common.impl;

import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.model.Range;
import com.vmware.vdb.compiler.common.PropertyValueRangeMapper;

public class LowerValueRangeMapper implements PropertyValueRangeMapper {
  
  private final PropertyFactory propertyFactory = new PropertyFactory();
  private final String propertyName;

  public LowerValueRangeMapper(String propertyName) {
    // A null or empty name is rejected at construction, so both methods can rely on it.
    new NotEmptyStringConstraint("propertyName", propertyName).enforce();
    this.propertyName = propertyName;
  }

  public <T extends Dimension> Range<? extends T> getRange(T value) {
    if (value == null) {
      return null;
    }
    // Returns the invariant of the property that newInstanceRangeFrom builds from the stored name
    // and the value. The cast to the caller's type is unchecked.
    return (Range<? extends T>) propertyFactory
      .newInstanceRangeFrom(propertyName, value).getInvariant();
  }

  public <T extends Dimension> T getValue(Range<? extends T> range) {
    // A null or empty range yields null, so getMinValue is only called when the range holds
    // values.
    if (range == null || range.getValues().isEmpty()) {
      return null;
    }
    else {
      return range.getMinValue();
    }
  }

}
