/*
 * Runs an executable command through a chain of instruction processors chosen by the command's
 * persistence subject. execute reads the subject id from the command's context. On the first call
 * for an id, it builds the chain through the Linker from the metainfo service's registered entry
 * and caches it. It then hands the command and the chain to PlanExecutionUtil. initialize does
 * nothing, so execute works right after construction.
 */
package com.vmware.vdb.vm;

import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.processors.VirtualInstructionProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DatabaseVirtualMachine {

	public DatabaseVirtualMachine(Linker linker) {
		this.linker = linker;
        instructionCache = new HashMap<SubjectId, List<VirtualInstructionProcessor>>();
    }

    public void initialize(VirtualPersistenceContext virtualPersistenceContext) {
        // Nothing to do at the moment.
    }

    public void execute(VirtualPersistenceContext virtualContext, ExecutableCommand<? extends CommandContext> executableCommand) {

        new NotNullConstraint("executableCommand", executableCommand).enforce();

        CommandContext commandContext = executableCommand.getContext();
        new NotNullConstraint("commandContext", commandContext).enforce();

        logger.debug("New execution call made. Trigger name = \"" + executableCommand.getClass().getName()
                + "\"");


        SubjectId subjectId = commandContext.getPersistenceSubjectId();

        List<VirtualInstructionProcessor> executionPlan = null;
        // A cached plan is reused even when a later call passes a different virtualContext, so the
        // context seen on the first call for an id fixes that id's plan.
        if (instructionCache.containsKey(subjectId)) {
            executionPlan = instructionCache.get(subjectId);
        } else {

            MetainfoService metainfoService = virtualContext.getMetainfoService();
            new NotNullConstraint("metainfoService", metainfoService).enforce();

            logger.debug("Subject id is:" + subjectId);
            // If the id is not registered, Map.get returns null and that null is passed to the
            // linker, whose result is cached all the same.
            SlaAssignable slaAssignable = metainfoService.getRegisteredPersistenceSubjects().get(subjectId);
            executionPlan = linker.linkVirtualInstructions(slaAssignable, virtualContext);
            instructionCache.put(subjectId, executionPlan);
        }

        PlanExecutionUtil planExecutionUtil = new PlanExecutionUtil();
        planExecutionUtil.executeChain(executableCommand, executionPlan);
    }

    // Data members...

	private final Linker linker;

    /**
     * Keyed by subject id; an entry is added on the first execute for that id, and this class
     * never removes it.
     */
    private final Map<SubjectId, List<VirtualInstructionProcessor>> instructionCache;

    private final static Logger logger = Logger.getLogger(DatabaseVirtualMachine.class);
}
