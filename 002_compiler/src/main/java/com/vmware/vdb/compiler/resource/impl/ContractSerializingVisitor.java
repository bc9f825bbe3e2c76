/*
 * For each visited Subject, builds a PersistenceContract from it and serializes that contract,
 * then passes the subject to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.sla.PersistenceContract;
import com.vmware.vdb.common.sla.PersistenceContractSerializer;
import com.vmware.vdb.common.sla.Subject;

public class ContractSerializingVisitor extends MemoryVisitor<Subject> {

    public ContractSerializingVisitor() {
    }

    @Override
    public void visit(Subject entity) {
        
        PersistenceContract contract = new PersistenceContract(entity);
        PersistenceContractSerializer ser = new PersistenceContractSerializer(contract);
        // A new contract and serializer are made for each visit, and nothing is kept between
        // visits.
        ser.serialize();
        
        super.visit(entity);
    }
}
