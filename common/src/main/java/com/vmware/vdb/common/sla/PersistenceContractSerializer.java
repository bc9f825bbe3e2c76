/*
 * Flattens a persistence contract into a Properties manifest and stores it in a file whose
 * directory and name SerializationUtil derives from the entity class. The entity subject comes
 * first, then its children, and each subject gets an SLA key from its position. Subject keys point
 * at that SLA key and record the subject type. Instruction keys derived from the SLA key hold the
 * instruction name and references to its pre- and post-required subjects.
 */
package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.sla.impl.SerializationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Writes a persistence contract as the manifest of its entity class, beside the class file.
 */
public class PersistenceContractSerializer {

    private final PersistenceContract contract;
    private final SerializationUtil serializationUtil = new SerializationUtil();

    public PersistenceContractSerializer(PersistenceContract contract) {
        this.contract = contract;
    }

    public void serialize() {
        Subject entity = contract.getEntitySubject();
        List<Subject> subjects = new ArrayList<Subject>();
        subjects.add(entity);
        // Position decides the SLA key, so the entity is always index 0 and the queries follow in
        // child order.
        subjects.addAll(entity.getChildren());

        Properties manifest = new Properties();
        for (int index = 0; index < subjects.size(); index++) {
            Subject subject = subjects.get(index);
            String slaKey = serializationUtil.getSlaManifestKey(index);
            String id = subject.getId().toString();
            // The SLA is written as its toString, name=range items joined by ;, which is the form
            // SlaManifestParser reads back.
            manifest.setProperty(slaKey, subject.getSla().toString());
            manifest.setProperty(serializationUtil.getSubjectSlaManifestKey(id), slaKey);
            manifest.setProperty(serializationUtil.getSubjectTypeManifestKey(id),
                    subject.isEntitySubject() ? "entity" : "query");
            List<SlaInstruction> instructions = subject.getSla().getSlaInstructions();
            for (int i = 0; i < instructions.size(); i++) {
                String instructionKey = serializationUtil.getInstructionManifestKey(slaKey, i);
                manifest.setProperty(instructionKey, instructions.get(i).getInstructionName().name());
                setReference(manifest, serializationUtil.getPreRequiredSubjectManifestKey(instructionKey),
                        instructions.get(i).getPreRequiredSubject());
                setReference(manifest, serializationUtil.getPostRequiredSubjectManifestKey(instructionKey),
                        instructions.get(i).getPostRequiredSubject());
            }
        }

        // The entity id must hold a Class, as a ClassSubjectId does, or this cast fails.
        Class<?> entityClass = (Class<?>) entity.getId().getValue();
        File file = new File(serializationUtil.getDirectory(entityClass), serializationUtil.getManifestFileName(entityClass));
        try (OutputStream out = new FileOutputStream(file)) {
            manifest.store(out, "vDB persistence contract of " + entityClass.getName());
        } catch (IOException e) {
            // I/O failures surface as a RuntimeException wrapping the IOException.
            throw new RuntimeException(e);
        }
    }

    /*
     * A subject is referred to by its entity class name, followed by '#' and its query name for a query.
     */
    private void setReference(Properties manifest, String key, SlaAssignable subject) {
        if (subject == null) {
            return;
        }
        // The cast requires the SlaAssignable to be a Subject; for a query, the entity part of the
        // reference comes from its parent, e.g. com.example.Order#byDate.
        Subject referenced = (Subject) subject;
        Subject entity = referenced.isEntitySubject() ? referenced : referenced.getParent();
        String reference = entity.getId() + (referenced.isEntitySubject() ? "" : "#" + referenced.getId());
        manifest.setProperty(key, reference);
    }
}
