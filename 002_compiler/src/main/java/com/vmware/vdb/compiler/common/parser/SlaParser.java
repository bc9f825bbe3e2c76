/*
 * Generic contract: parse a class into entity-level and per-query properties of type T.
 */
package com.vmware.vdb.compiler.common.parser;

import com.vmware.vdb.compiler.entity.VdoEntityProperties;

public interface SlaParser <T> {
  
  public VdoEntityProperties<T> parse(Class<?> entity);

}
