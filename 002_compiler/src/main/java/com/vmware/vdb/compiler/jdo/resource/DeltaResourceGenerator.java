/*
 * Builds the delta resource for an entity subject by running an EntityDeltaVisitor over it and
 * returning whatever subject the visitor produces.
 */
package com.vmware.vdb.compiler.jdo.resource;

import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.compiler.resource.ResourceGenerator;
import com.vmware.vdb.compiler.resource.impl.EntityDeltaVisitor;

/**
 * Generate VDO resource from VDO visitor, using delta algorithm to create
 * subjects.
 * 
 */
public class DeltaResourceGenerator implements ResourceGenerator {

  private final EntityDeltaVisitor deltaVisitor;

  public DeltaResourceGenerator(EntityDeltaVisitor deltaVisitor) {
    super();
    this.deltaVisitor = deltaVisitor;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.vmware.vdb.compiler.resource.ResourceGenerator#generate(com.vmware
   * .vdb.common.sla.Subject)
   */
  @Override
  public Subject generate(Subject entity) {
    // Only entity subjects are accepted; a query subject is rejected with IllegalArgumentException
    // before the visitor is touched.
    if (!entity.isEntitySubject()) {
      throw new IllegalArgumentException("Expected entity subject!");
    }
    // The visitor fully decides the returned subject.
    Subject delta = deltaVisitor.visit(entity);

    StringSubjectId queryId = new StringSubjectId(deltaVisitor.getDeltaQueryName());
    Subject deltaQuery = new Subject(delta, queryId);

    return delta;
  }
}
