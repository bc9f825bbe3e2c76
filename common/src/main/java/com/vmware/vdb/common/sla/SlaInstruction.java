/*
 * Describes one step of an SLA by name, with optional subjects to handle before and after it, plus
 * a back-link to the SLA that holds it. The back-link is set after construction through the
 * package-private setter, which SlaUtils.addInstruction calls when appending. Identity ignores
 * that SLA and compares subjects only by id.
 */
package com.vmware.vdb.common.sla;

import java.util.Objects;

/**
 * An instruction of an SLA, with the subjects that must be handled before and after it.
 * Instructions are equal when their names and subjects are.
 */
public class SlaInstruction {

    private final SlaInstructionName instructionName;
    private final SlaAssignable preRequiredSubject;
    private final SlaAssignable postRequiredSubject;
    /**
     * Null until setSla runs, as SlaUtils.addInstruction does when appending.
     */
    private Sla sla;

    public SlaInstruction(SlaInstructionName instructionName, SlaAssignable preRequiredSubject,
            SlaAssignable postRequiredSubject) {
        this.instructionName = instructionName;
        this.preRequiredSubject = preRequiredSubject;
        this.postRequiredSubject = postRequiredSubject;
    }

    public SlaInstructionName getInstructionName() {
        return instructionName;
    }

    /**
     * @return the SLA that holds this instruction
     */
    public Sla getSla() {
        return sla;
    }

    void setSla(Sla sla) {
        this.sla = sla;
    }

    public SlaAssignable getPreRequiredSubject() {
        return preRequiredSubject;
    }

    public SlaAssignable getPostRequiredSubject() {
        return postRequiredSubject;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SlaInstruction)) {
            return false;
        }
        SlaInstruction that = (SlaInstruction) o;
        // Subjects compare by id and may be null, so different subject objects with equal ids make
        // the instructions equal.
        return instructionName == that.instructionName
                && Objects.equals(id(preRequiredSubject), id(that.preRequiredSubject))
                && Objects.equals(id(postRequiredSubject), id(that.postRequiredSubject));
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, which stays consistent with equals because equal instructions
        // share a name.
        return instructionName.hashCode();
    }

    @Override
    public String toString() {
        return instructionName + "(" + id(preRequiredSubject) + " -> " + id(postRequiredSubject) + ")";
    }

    private static SubjectId id(SlaAssignable subject) {
        return subject == null ? null : subject.getId();
    }
}
