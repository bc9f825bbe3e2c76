/*
 * Actor that takes a message pairing an async executable with a command, runs the command on it,
 * then replies to the sender with a Result wrapping the same pair. Any other message type goes to
 * unhandled.
 */
package com.vmware.vdb.messaging.impl;

import akka.actor.UntypedActor;

import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.messaging.AsyncExecutable;
import com.vmware.vdb.messaging.EtlMessage;
import com.vmware.vdb.messaging.Result;

import org.apache.log4j.Logger;

import scala.Option;
import scala.Tuple2;

public class Worker extends UntypedActor
{
    private static final Logger log = Logger.getLogger(Worker.class);

    protected void doWork(EtlMessage etlMessage)
    {
        // The first element must be an AsyncExecutable and the second an ExecutableCommand; other
        // types fail with ClassCastException here.
        Tuple2<?, ?> tuple = etlMessage.getContent();
        AsyncExecutable executable = (AsyncExecutable) tuple._1;
        ExecutableCommand command = (ExecutableCommand) tuple._2;
        // Performs the async work
        executable.executeAsync(command);

        log.debug(String.format("Work done for executable %s and command %s",
                executable.getClass().getCanonicalName(), command));
    }

    @Override
    public void onReceive(Object message) {
        log.debug(String.format("Working thread: %s", Thread.currentThread()));

        if (message instanceof EtlMessage)
        {
            EtlMessage work = (EtlMessage) message;

            // Performs the work
            doWork(work);

            // The reply is sent only after doWork returns, so an exception during the work means
            // no Result reaches the sender.
            getSender().tell(new Result(work.getContent()), getSelf());
        } else {
            unhandled(message);
        }
    }

    @Override
    public void preRestart(Throwable cause, Option<Object> message) {
        super.preRestart(cause, message);
    }

    @Override
    public void postRestart(Throwable cause)
    {
        super.postRestart(cause);
    }
}
