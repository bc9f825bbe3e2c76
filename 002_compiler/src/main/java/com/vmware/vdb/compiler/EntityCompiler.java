/*
 * Declares one operation that compiles an annotated entity class and may fail with parse, SLA or
 * compilation exceptions.
 */
package com.vmware.vdb.compiler;

import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.sla.SlaException;
import com.vmware.vdb.compiler.exception.VdoCompilationException;

public interface EntityCompiler {
  
  public void compile(Class<?> annotatedEntity) throws ParseException, SlaException, VdoCompilationException;

}
