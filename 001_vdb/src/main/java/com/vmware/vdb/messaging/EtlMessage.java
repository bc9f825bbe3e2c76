package com.vmware.vdb.messaging;

import com.vmware.vdb.command.ExecutableCommand;

import scala.Tuple2;

/**
 * Asks a worker to run an ETL: its content is the executable and the command to run it with.
 * Messages are equal when their contents are.
 */
public class EtlMessage implements Message<Tuple2<AsyncExecutable, ExecutableCommand<?>>>
{
    private final Tuple2<AsyncExecutable, ExecutableCommand<?>> content;

    public EtlMessage(Tuple2<AsyncExecutable, ExecutableCommand<?>> content) {
        this.content = content;
    }

    @Override
    public Tuple2<AsyncExecutable, ExecutableCommand<?>> getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EtlMessage && content.equals(((EtlMessage) o).content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return "EtlMessage" + content;
    }
}
