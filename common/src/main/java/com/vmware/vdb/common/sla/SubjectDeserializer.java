/*
 * Rebuilds the subjects of a compiled class from the Properties manifest stored beside it. The
 * manifest is parsed into SLAs by key. An entity subject is made for the class, and a child
 * subject for each key typed as a query. Each subject then gets the SLA its key names, together
 * with that SLA's instructions. Subjects that instructions refer to are resolved by reading their
 * own classes' contracts, and a per-instance cache lets a cyclic reference find subjects already
 * built.
 */
package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.sla.impl.SerializationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Reads the persistence contract of a compiled class back into its subjects.
 */
public class SubjectDeserializer {

    private final SerializationUtil serializationUtil = new SerializationUtil();
    private final SlaUtils slaUtils = new SlaUtils();
    /** The subjects of each class read so far, so that contracts naming each other are read once */
    private final Map<Class<?>, Set<Subject>> subjectsOfClass = new HashMap<Class<?>, Set<Subject>>();

    /**
     * @return the entity subject of the class and its query subjects, each with its SLA and
     *         instructions; the subjects the instructions name are read from their own classes'
     *         contracts
     */
    public Set<Subject> deserializeSubjects(Class<?> clazz) {
        // For a class still being read, the cached set holds subjects whose SLAs may not be set
        // yet.
        if (subjectsOfClass.containsKey(clazz)) {
            return subjectsOfClass.get(clazz);
        }
        Properties manifest = readManifest(clazz);
        // The parser maps each SLA key, such as sla.0, to one Sla object, so subjects naming the
        // same key share that object.
        SlaManifestParser parser = new SlaManifestParser(manifest);
        parser.parse();
        Map<String, Sla> slas = parser.getSlaIdToSlaMap();

        Subject entity = new Subject(new ClassSubjectId(clazz));
        for (String key : manifest.stringPropertyNames()) {
            String id = serializationUtil.getSubjectIdOfTypeKey(key);
            // Only keys of the form subject.<id>.type with the value query become children;
            // subject.orderReport.type=query gives the child id orderReport.
            if (id != null && "query".equals(manifest.getProperty(key))) {
                new Subject(entity, new StringSubjectId(id));
            }
        }
        Set<Subject> result = new HashSet<Subject>(entity.getChildren());
        result.add(entity);
        // The set is cached before any instruction is resolved, so a reference back to this class
        // finds these subjects instead of recursing without end.
        subjectsOfClass.put(clazz, result);
        // Because a shared Sla is one object, this set keeps its instructions from being appended
        // once per subject that names it.
        Set<String> slaKeysRead = new HashSet<String>();
        for (Subject subject : result) {
            String slaKey = manifest.getProperty(serializationUtil.getSubjectSlaManifestKey(subject.getId().toString()));
            Sla sla = slas.get(slaKey);
            int index = 0;
            // Keys count up from zero, for example sla.1.instruction.0 and then
            // sla.1.instruction.1, and the loop stops at the first missing index.
            String instructionKey = serializationUtil.getInstructionManifestKey(slaKey, index);
            while (!slaKeysRead.contains(slaKey) && manifest.getProperty(instructionKey) != null) {
                // Pre and post subjects sit under the instruction key plus .pre and .post, and an
                // absent one stays null.
                slaUtils.addInstruction(sla, new SlaInstruction(
                        SlaInstructionName.valueOf(manifest.getProperty(instructionKey)),
                        resolve(clazz, manifest.getProperty(serializationUtil.getPreRequiredSubjectManifestKey(instructionKey))),
                        resolve(clazz, manifest.getProperty(serializationUtil.getPostRequiredSubjectManifestKey(instructionKey)))));
                instructionKey = serializationUtil.getInstructionManifestKey(slaKey, ++index);
            }
            slaKeysRead.add(slaKey);
            subject.setSla(sla);
        }
        return result;
    }

    private Properties readManifest(Class<?> clazz) {
        Properties manifest = new Properties();
        // A name such as Order.vdb resolves relative to the class's package, and
        // try-with-resources closes the stream.
        try (InputStream in = clazz.getResourceAsStream(serializationUtil.getManifestFileName(clazz))) {
            if (in == null) {
                throw new IllegalArgumentException("No persistence contract found for " + clazz.getName());
            }
            manifest.load(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return manifest;
    }

    /*
     * Reads the subject a reference names from the contract of its class.
     */
    private Subject resolve(Class<?> referringClass, String reference) {
        if (reference == null) {
            return null;
        }
        // A value of a.B names the entity of a.B, and a.B#q names its query q; the limit of 2
        // leaves any later # inside the query id.
        String[] classAndQuery = reference.split("#", 2);
        Class<?> clazz;
        try {
            // The class is loaded and initialized through the referring class's loader.
            clazz = Class.forName(classAndQuery[0], true, referringClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SubjectId id = classAndQuery.length == 1 ? new ClassSubjectId(clazz) : new StringSubjectId(classAndQuery[1]);
        for (Subject subject : deserializeSubjects(clazz)) {
            if (subject.getId().equals(id)) {
                return subject;
            }
        }
        throw new IllegalStateException("The contract of " + clazz.getName() + " has no subject " + id);
    }
}
