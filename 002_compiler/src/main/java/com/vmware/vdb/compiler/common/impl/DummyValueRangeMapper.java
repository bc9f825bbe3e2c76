/*
 * Mapper that ignores its input: both methods return null for any argument. Callers get no range
 * and no value back.
 */
package com.vmware.vdb.compiler.common.impl;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Range;
import com.vmware.vdb.compiler.common.PropertyValueRangeMapper;

public class DummyValueRangeMapper implements PropertyValueRangeMapper {

  public <T extends Dimension> T getValue(Range<? extends T> range) {
    return null;
  }

  public <T extends Dimension> Range<? extends T> getRange(T value) {
    return null;
  }

}
