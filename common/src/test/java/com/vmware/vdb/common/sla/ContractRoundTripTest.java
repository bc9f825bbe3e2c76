/*
 * Tests that persistence contracts survive being written and read back. The first test serializes
 * two related contracts, reads one back and checks SLAs, parentage and the subjects its
 * instructions name. The second reads a hand-written contract whose subjects share an SLA and
 * refer to each other. The third checks that an unknown dimension value fails parsing.
 */
package com.vmware.vdb.common.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class ContractRoundTripTest {

    /** The compiled classes whose contracts the test writes */
    public static class Order {
    }

    public static class OrderLog {
    }

    /** A class with a hand-written contract */
    public static class Ledger {
    }

    private final PropertyFactory properties = new PropertyFactory();
    private final SlaUtils slaUtils = new SlaUtils();

    @Test
    public void contractsAreReadBackWithTheSubjectsTheirInstructionsName() {
        // The log contract gives the instructions of the Order contract real subjects to name.
        Subject log = new Subject(new ClassSubjectId(OrderLog.class));
        log.setSla(sla("readers=L;immutability=true", SlaInstructionName.CRUD));
        Subject logQuery = new Subject(log, new StringSubjectId("orderLogQuery"));
        logQuery.setSla(sla("readers=L;immutability=true", SlaInstructionName.RETRIEVE));
        new PersistenceContractSerializer(new PersistenceContract(log)).serialize();

        Subject order = new Subject(new ClassSubjectId(Order.class));
        order.setSla(sla("consistency=strict;readers=S..M", SlaInstructionName.CRUD));
        // Order's SLA gets a WAL instruction whose post-required subject is the log entity, so
        // reading it back must resolve OrderLog's contract.
        slaUtils.addInstruction(order.getSla(), new SlaInstruction(SlaInstructionName.WAL, null, log));
        Subject report = new Subject(order, new StringSubjectId("orderReport"));
        report.setSla(sla("consistency=eventual..strict;readers=S..M"));
        // The ETL instruction names the log's query as pre-required and the log entity as
        // post-required.
        slaUtils.addInstruction(report.getSla(), new SlaInstruction(SlaInstructionName.ETL, logQuery, log));
        new PersistenceContractSerializer(new PersistenceContract(order)).serialize();

        List<Subject> read = new ArrayList<Subject>(new SubjectDeserializer().deserializeSubjects(Order.class));
        // Subjects are equal by id alone, so the written subjects locate their read counterparts.
        Subject readOrder = read.get(read.indexOf(order));
        Subject readReport = read.get(read.indexOf(report));

        // The result holds the Order entity and its one query, but not the OrderLog subjects its
        // instructions refer to.
        assertEquals(2, read.size());
        assertEquals(order.getSla(), readOrder.getSla());
        assertEquals(report.getSla(), readReport.getSla());
        assertSame(readOrder, readReport.getParent());
        SlaInstruction etl = readReport.getSla().getSlaInstructions().get(0);
        // addInstruction set this Sla as the instruction's owner when the contract was read.
        assertSame(readReport.getSla(), etl.getSla());
        assertEquals(logQuery.getSla(), etl.getPreRequiredSubject().getSla());
        assertEquals(log.getSla(), etl.getPostRequiredSubject().getSla());
    }

    @Test
    public void aContractWhoseSubjectsShareAnSlaAndNameEachOtherIsReadOnce() {
        List<Subject> read = new ArrayList<Subject>(new SubjectDeserializer().deserializeSubjects(Ledger.class));
        // The probe has no parent and no SLA, yet it still matches because equality uses only the
        // id.
        Subject query = read.get(read.indexOf(new Subject(new StringSubjectId("ledgerQuery"))));

        assertEquals(2, read.size());
        for (Subject subject : read) {
            // One instruction per subject shows that the shared SLA's instructions were appended
            // once, not once per subject.
            assertEquals(1, subject.getSla().getSlaInstructions().size());
            assertSame(query, subject.getSla().getSlaInstructions().get(0).getPostRequiredSubject());
        }
    }

    @Test(expected = ParseException.class)
    public void anUnknownValueInAManifestIsAParseError() {
        Properties manifest = new Properties();
        // XL is not a Size constant (only S, M and L are), so parsing fails.
        manifest.setProperty("sla.0", "readers=XL");
        new SlaManifestParser(manifest).parse();
    }

    /**
     * The raw string is name=range items joined by semicolons; readers=S..M splits into readers
     * and S..M, and the instructions are added with no subjects.
     */
    private Sla sla(String raw, SlaInstructionName... instructions) {
        List<Property<? extends Dimension>> list = new ArrayList<Property<? extends Dimension>>();
        for (String item : raw.split(";")) {
            String[] nameAndRange = item.split("=");
            list.add(properties.newInstanceExactRange(nameAndRange[0], nameAndRange[1]));
        }
        Sla sla = new Sla(list);
        for (SlaInstructionName name : Arrays.asList(instructions)) {
            slaUtils.addInstruction(sla, new SlaInstruction(name, null, null));
        }
        return sla;
    }
}
