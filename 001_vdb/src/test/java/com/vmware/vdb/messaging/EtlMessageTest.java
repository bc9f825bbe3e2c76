/*
 * Checks EtlMessage equality: messages built from the same executable and the same command
 * instance are equal and share a hash code, while a different command object or a different
 * executable makes them unequal.
 */
package com.vmware.vdb.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.context.CommandContext;

import org.junit.Test;

import scala.Tuple2;

public class EtlMessageTest {

    private final AsyncExecutable executable = command -> { };

    @Test
    public void messagesOfTheSameExecutableAndCommandAreDuplicates() {
        ExecutableCommand<CommandContext> command = command(1L);

        assertEquals(message(command), message(command));
        assertEquals(message(command).hashCode(), message(command).hashCode());
        // command(1L) builds a new context and a new lambda, so the same id still gives a
        // different command and an unequal message.
        assertNotEquals(message(command), message(command(1L)));
        assertNotEquals(message(command), new EtlMessage(new Tuple2<AsyncExecutable, ExecutableCommand<?>>(c -> { }, command)));
    }

    private EtlMessage message(ExecutableCommand<?> command) {
        return new EtlMessage(new Tuple2<AsyncExecutable, ExecutableCommand<?>>(executable, command));
    }

    private static ExecutableCommand<CommandContext> command(Object id) {
        CommandContext context = new ClassAndIdCommandContext(String.class, id);
        return () -> context;
    }
}
