/*
 * Runs the annotation processor on JDO and JPA entities through Apt.run with stdout and stderr
 * captured. It then checks the notes and errors, the Delta and Replica classes and .vdb files
 * beside each entity, and the deserialized contracts. A reloaded entity must report its primary
 * key. Other tests find and reload a class kept in a folder outside the class path whose name
 * holds a space, and copy an annotation whose nested member a filter rejects.
 */
package com.vmware.vdb.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.SubjectDeserializer;
import com.vmware.vdb.common.sla.impl.SerializationUtil;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;
import com.vmware.vdb.compiler.entities.ConflictingHints;
import com.vmware.vdb.compiler.entities.JdoOrder;
import com.vmware.vdb.compiler.entities.JpaInvoice;
import com.vmware.vdb.compiler.entities.UnknownValueHint;
import com.vmware.vdb.compiler.entity.ReloadingClassLoader;
import com.vmware.vdb.compiler.jdo.VdbAnnotationProcessorFactory;
import com.vmware.vdb.compiler.jpa.JpaAnnotationProcessorFactory;
import com.vmware.vdb.compiler.resource.impl.QueryAnnotationFilter;
import com.vmware.vdb.entity.EntityInfo;
import com.vmware.vdb.stubs.Apt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.AnnotationMemberValue;

import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

import org.junit.Test;

/**
 * Compiles entities as apt runs the compiler, through the apt stand-in.
 */
public class CompilerJobTest {

    /**
     * Text printed to both streams by the latest apt run; tests pass it as the assertion message
     * so failures show it.
     */
    private String output;

    @Test
    public void jdoEntitiesAreCompiledIntoContractsAndResources() throws Exception {
        assertEquals(0, apt(VdbAnnotationProcessorFactory.class, JdoOrder.class));
        assertCompiled(JdoOrder.class, "ordersByCustomer", "orderTotals");
        // Casting to EntityInfo succeeds only if the processed, reloaded class implements it, and
        // the key returned is the 5 given to the constructor.
        assertEquals(5L, ((EntityInfo) reloaded(JdoOrder.class).getConstructor(long.class).newInstance(5L)).__vdo__getPrimaryKeyValue());
    }

    @Test
    public void jpaEntitiesAreCompiledIntoContractsAndResources() throws Exception {
        assertEquals(0, apt(JpaAnnotationProcessorFactory.class, JpaInvoice.class));
        assertCompiled(JpaInvoice.class, "invoicesByCustomer", "invoiceTotals");
        // JpaInvoice takes a boxed Long, so its constructor is looked up with Long.class, not
        // long.class.
        assertEquals(6L, ((EntityInfo) reloaded(JpaInvoice.class).getConstructor(Long.class).newInstance(6L)).__vdo__getPrimaryKeyValue());
    }

    @Test
    public void conflictingHintsAreInvalidRequirements() throws Exception {
        // Exit status 1 marks the failed run; immutability given as both true and false is
        // reported as invalid requirements.
        assertEquals(1, apt(VdbAnnotationProcessorFactory.class, ConflictingHints.class));
        assertTrue(output, output.contains("error: [VDB] Invalid requirements: ") && output.contains("immutability"));
    }

    @Test
    public void unknownValuesCantBeParsed() throws Exception {
        assertEquals(1, apt(VdbAnnotationProcessorFactory.class, UnknownValueHint.class));
        // The unparsable value XL must appear in the error.
        assertTrue(output, output.contains("error: [VDB] Can't parse requirements: ") && output.contains("XL"));
    }

    @Test
    public void aClassOutsideTheClassPathInAFolderWithASpaceIsFoundAndReloaded() throws Exception {
        // The temporary folder's name holds a space, so the class path entry and the URL made from
        // it do too.
        File folder = Files.createTempDirectory("with space").toFile();
        // Writes the class spaced.Plain into that folder with javassist, outside the test's class
        // path.
        new ClassPool(true).makeClass("spaced.Plain").writeFile(folder.getPath());
        ReflectionUtils reflectionUtils = new ReflectionUtils();
        reflectionUtils.addClassPath(folder);
        assertEquals("spaced.Plain", reflectionUtils.newCtClassFor("spaced.Plain").getName());

        // A URLClassLoader over the folder supplies the class, so reloading and getDirectory work
        // on a class from outside the class path.
        Class<?> plain = new URLClassLoader(new URL[] { folder.toURI().toURL() }).loadClass("spaced.Plain");
        assertEquals("spaced.Plain", reloaded(plain).getName());
        assertTrue(new SerializationUtil().getDirectory(plain).isDirectory());
    }

    @Test
    public void aNestedAnnotationTheFilterRejectsIsLeftOutOfTheCopy() {
        CtClass target = new ClassPool(true).makeClass("Target");
        ConstPool constPool = target.getClassFile().getConstPool();
        Annotation source = new Annotation("Outer", constPool);
        source.addMemberValue("query", new AnnotationMemberValue(new Annotation(Query.class.getName(), constPool), constPool));

        Annotation copy = new ReflectionUtils().copyAnnotation(source, target, new QueryAnnotationFilter(Queries.class, Query.class));
        new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag).setAnnotation(copy);
        // No member names on the copy means the filter left the nested Query annotation out.
        assertNull(copy.getMemberNames());
    }

    private void assertCompiled(Class<?> entity, String oltpQuery, String olapQuery) throws Exception {
        assertTrue(output, output.contains("Note: [VDB] Processing " + entity.getName()));
        File directory = new SerializationUtil().getDirectory(entity);
        // Each entity gets Delta and Replica classes plus .vdb files for itself, its Delta and its
        // Replica, all in the directory SerializationUtil gives for the entity.
        for (String suffix : new String[] { "Delta.class", "Replica.class", ".vdb", "Delta.vdb", "Replica.vdb" }) {
            assertTrue(suffix, new File(directory, entity.getSimpleName() + suffix).exists());
        }

        Map<Object, Subject> subjects = new HashMap<Object, Subject>();
        for (Subject subject : new SubjectDeserializer().deserializeSubjects(entity)) {
            subjects.put(subject.getId(), subject);
        }
        // The entity carries CRUD and WAL, the query without hints only RETRIEVE, and the
        // eventual-consistency query ETL then RETRIEVE.
        assertEquals("[CRUD, WAL]", names(subjects.get(new ClassSubjectId(entity))));
        assertEquals("[RETRIEVE]", names(subjects.get(new StringSubjectId(oltpQuery))));
        Subject olap = subjects.get(new StringSubjectId(olapQuery));
        assertEquals("[ETL, RETRIEVE]", names(olap));
        // The ETL needs the entity's DeltaQuery subject before it and the entity's Replica, which
        // has CRUD, after it.
        SlaInstruction etl = olap.getSla().getSlaInstructions().get(0);
        assertEquals(new StringSubjectId(entity.getSimpleName() + "DeltaQuery"), etl.getPreRequiredSubject().getId());
        assertEquals(entity.getName() + "Replica", etl.getPostRequiredSubject().getId().toString());
        assertEquals("[CRUD]", names((Subject) etl.getPostRequiredSubject()));
    }

    private static String names(Subject subject) {
        List<Object> names = new ArrayList<Object>();
        for (SlaInstruction instruction : subject.getSla().getSlaInstructions()) {
            names.add(instruction.getInstructionName());
        }
        return names.toString();
    }

    private Class<?> reloaded(Class<?> entity) throws ClassNotFoundException {
        // Loads the class by name through a ReloadingClassLoader given a set holding only that
        // class, with the test's loader as parent.
        return new ReloadingClassLoader(getClass().getClassLoader(), Collections.<Class<?>>singleton(entity)).loadClass(entity.getName());
    }

    private int apt(Class<?> factory, Class<?> entity) throws Exception {
        // The original streams are kept so that the finally block restores them, and output is
        // set, even when Apt.run throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        System.setErr(new PrintStream(captured, true));
        try {
            // The exit status is 0 for the compiled entities and 1 where requirements are
            // rejected.
            return Apt.run(factory.getName(), entity.getName());
        } finally {
            System.setOut(out);
            System.setErr(err);
            output = captured.toString();
        }
    }
}
