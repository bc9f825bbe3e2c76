/*
 * Converts in both directions between a single dimension value and a range of values of that
 * dimension.
 */
package com.vmware.vdb.compiler.common;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Range;

public interface PropertyValueRangeMapper {
  
  <T extends Dimension> Range<? extends T> getRange(T value);

  <T extends Dimension> T getValue(Range<? extends T> range);

}
