package com.vmware.vdb.common.sla.impl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javassist.CannotCompileException;
import javassist.CtClass;

/**
 * Names the keys and files of persistence contracts. A contract is a manifest in
 * {@link java.util.Properties} form, written beside the class file of its class.
 */
public class SerializationUtil {

    /**
     * Keys are sla.<n>, subject.<id>.sla and subject.<id>.type, and the file is <SimpleName>.vdb.
     */
    private static final String SLA_PREFIX = "sla.";
    private static final String SUBJECT_PREFIX = "subject.";
    private static final String SUBJECT_SLA_SUFFIX = ".sla";
    private static final String SUBJECT_TYPE_SUFFIX = ".type";
    private static final String MANIFEST_SUFFIX = ".vdb";

    public String getSlaManifestKey(int index) {
        return SLA_PREFIX + index;
    }

    public boolean isSlaManifestKey(String key) {
        // Only digits may follow the prefix, so "sla.0.instruction.0" is not an SLA key.
        return key.startsWith(SLA_PREFIX) && key.substring(SLA_PREFIX.length()).matches("\\d+");
    }

    public String getSubjectSlaManifestKey(String subjectId) {
        return SUBJECT_PREFIX + subjectId + SUBJECT_SLA_SUFFIX;
    }

    public String getSubjectTypeManifestKey(String subjectId) {
        return SUBJECT_PREFIX + subjectId + SUBJECT_TYPE_SUFFIX;
    }

    /**
     * @return the subject id of a subject type key, null for other keys
     */
    public String getSubjectIdOfTypeKey(String key) {
        // For example, "subject.orderTotals.type" gives "orderTotals", and
        // "subject.orderTotals.sla" gives null.
        if (!key.startsWith(SUBJECT_PREFIX) || !key.endsWith(SUBJECT_TYPE_SUFFIX)) {
            return null;
        }
        return key.substring(SUBJECT_PREFIX.length(), key.length() - SUBJECT_TYPE_SUFFIX.length());
    }

    /**
     * @return the key of the instruction at the index of the SLA
     */
    public String getInstructionManifestKey(String slaKey, int index) {
        // For example, ("sla.1", 2) gives "sla.1.instruction.2". The pre and post keys add ".pre"
        // and ".post" to it.
        return slaKey + ".instruction." + index;
    }

    public String getPreRequiredSubjectManifestKey(String instructionKey) {
        return instructionKey + ".pre";
    }

    public String getPostRequiredSubjectManifestKey(String instructionKey) {
        return instructionKey + ".post";
    }

    /**
     * @return the directory that holds the class file of the class
     */
    public File getDirectory(Class<?> clazz) {
        // URI.getPath decodes escapes such as %20, so a folder with a space gives a usable path.
        // Only a class loaded from a directory gives an existing folder.
        String root = URI.create(clazz.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
        // A class without a package resolves to the code source root.
        String packageName = clazz.getPackage() == null ? "" : clazz.getPackage().getName();
        return new File(root, packageName.replace('.', File.separatorChar));
    }

    /**
     * @return the name of the class file of a generated class
     */
    public String getInstructionFileName(Class<?> clazz) {
        return clazz.getSimpleName() + ".class";
    }

    public String getManifestFileName(Class<?> clazz) {
        return clazz.getSimpleName() + MANIFEST_SUFFIX;
    }

    /**
     * Writes the bytecode of the class to the stream and closes it.
     */
    public void serialize(CtClass ctClass, OutputStream outputStream) {
        // The stream the caller passed is closed here, even when writing fails.
        try (DataOutputStream out = new DataOutputStream(outputStream)) {
            ctClass.toBytecode(out);
        } catch (IOException | CannotCompileException e) {
            throw new RuntimeException(e);
        }
    }
}
