/*
 * Checks that the facade returns a command context's result only when it is an instance of the
 * requested class, and otherwise throws IllegalStateException.
 */
package com.vmware.vdb.facade;

import static org.junit.Assert.assertEquals;

import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.VirtualPersistenceContext;

import org.junit.Test;

public class PersistenceFacadeTest {

    /**
     * Built over null with no virtual persistence context, because the test only calls
     * getResultFromCommandContext.
     */
    private final PersistenceFacade facade = new PersistenceFacade(null) {
        @Override
        protected VirtualPersistenceContext getVirtualPersistenceContext() {
            return null;
        }
    };

    @Test(expected = IllegalStateException.class)
    public void aResultOfAnotherClassIsRefused() {
        CommandContext context = new ClassAndIdCommandContext(String.class, 1);
        context.setResult("one");
        // A String result passes for CharSequence, its supertype; asking for Integer on the next
        // line must throw.
        assertEquals("one", facade.<String>getResultFromCommandContext(CharSequence.class, context));

        facade.getResultFromCommandContext(Integer.class, context);
    }
}
