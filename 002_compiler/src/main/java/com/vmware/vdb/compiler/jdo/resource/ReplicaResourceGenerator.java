/*
 * Builds the replica resource from a query subject by passing it to an EntityReplicaVisitor and
 * returning the visitor's result unchanged.
 */
package com.vmware.vdb.compiler.jdo.resource;

import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.compiler.resource.ResourceGenerator;
import com.vmware.vdb.compiler.resource.impl.EntityReplicaVisitor;

/**
 *
 *Generate VDO resource from VDO visitor
 */
public class ReplicaResourceGenerator implements ResourceGenerator {

  private final EntityReplicaVisitor replicaVisitor;
  
  public ReplicaResourceGenerator(EntityReplicaVisitor replicaVisitor) {
    super();
    this.replicaVisitor = replicaVisitor;
  }

  /* (non-Javadoc)
   * @see com.vmware.vdb.compiler.resource.ResourceGenerator#generate(com.vmware.vdb.common.sla.Subject)
   */
  @Override
  public Subject generate(Subject query) {
    // Entity subjects are rejected with IllegalArgumentException, and the message includes the
    // subject itself. Any non-entity subject is passed on to the visitor.
    if (query.isEntitySubject()) {
      throw new IllegalArgumentException("Expected query subject, but got " + query);
    }
    Subject replica = replicaVisitor.visit(query);
    
    return replica;
  }

}
