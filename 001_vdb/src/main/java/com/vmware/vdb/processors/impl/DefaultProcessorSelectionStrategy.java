/*
 * Picks one processor from a set by taking the first one its iterator returns, and logs that
 * choice.
 */
package com.vmware.vdb.processors.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.processors.ProcessorSelectionStrategy;
import com.vmware.vdb.processors.VirtualInstructionProcessor;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A default implementation of the Processor Selection Strategy.
 * 
 */
public class DefaultProcessorSelectionStrategy implements
		ProcessorSelectionStrategy {

	@Override
	public VirtualInstructionProcessor determineProcessor(
			Set<VirtualInstructionProcessor> virtualInstructionProcessors) {
		// The set is checked against a not-null constraint before its iterator is requested.
		new NotNullConstraint("virtualInstructionProcessors",
				virtualInstructionProcessors).enforce();

		// Stays null when the set is empty, so the caller gets null instead of a processor.
		VirtualInstructionProcessor result = null;

		Iterator<VirtualInstructionProcessor> iterator = virtualInstructionProcessors
				.iterator();
		// Only the first element is taken, and which one that is depends on the set's own
		// iteration order.
		if (iterator.hasNext()) {
			result = iterator.next();
			logger.debug("VirtualInstruction processor selected: "
					+ result.toString());
		}
		return result;
	}

	/**
	 * Declared after its use, which works because instance fields are initialised before any
	 * method on the object can run.
	 */
	private final Logger logger = Logger
			.getLogger(DefaultProcessorSelectionStrategy.class);
}
