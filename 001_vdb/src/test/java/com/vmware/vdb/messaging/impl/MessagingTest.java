/*
 * Drives the message schedulers with an EtlMessage whose executable counts its runs. The tests
 * cover periodic runs until cancellation, one actor system under concurrent first calls, duplicate
 * suppression through a client's schedule, and replay on the calling thread. The scheduler is a
 * shared singleton, so it is shut down after every test.
 */
package com.vmware.vdb.messaging.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorSystem;
import akka.actor.Cancellable;

import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.impl.VirtualPersistenceContextImpl;
import com.vmware.vdb.messaging.AsyncExecutable;
import com.vmware.vdb.messaging.Client;
import com.vmware.vdb.messaging.EtlMessage;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.metainfo.impl.MetainfoServiceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import scala.Tuple2;

public class MessagingTest {

    private final AtomicInteger runs = new AtomicInteger();
    private final AsyncExecutable counter = command -> runs.incrementAndGet();

    @After
    public void shutdown() {
        MessageSchedulerImpl.getInstance().shutdown();
    }

    @Test
    public void aScheduledEtlRepeatsUntilCancelled() throws InterruptedException {
        Cancellable cancellable = MessageSchedulerImpl.getInstance().schedule(0, 10, message());
        // Polls every 10 ms, at most 1000 times (about 10 s), until three runs are counted.
        for (int i = 0; i < 1000 && runs.get() < 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(runs.get() >= 3);
        cancellable.cancel();
        // The 100 ms pause lets a run already under way at cancel time finish before the count is
        // taken; the following 200 ms must then add no runs.
        Thread.sleep(100);
        int afterCancel = runs.get();
        Thread.sleep(200);

        assertEquals(afterCancel, runs.get());
    }

    @Test
    public void concurrentFirstCallsStartOneActorSystem() throws Exception {
        MessageSchedulerImpl scheduler = MessageSchedulerImpl.getInstance();
        // The two-party barrier releases both threads together, so both calls to getSystem race as
        // first calls; assertSame then requires a single ActorSystem.
        CyclicBarrier barrier = new CyclicBarrier(2);
        Callable<ActorSystem> start = () -> {
            barrier.await();
            return scheduler.getSystem();
        };
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<ActorSystem>> systems = threads.invokeAll(Arrays.asList(start, start));
        threads.shutdown();

        assertSame(systems.get(0).get(), systems.get(1).get());
    }

    @Test
    public void anEqualMessageScheduledThroughTheContextIsCancelledAsADuplicate() {
        // The second message is a new EtlMessage equal to the first, so its Cancellable comes back
        // cancelled. The first stays live and is the one the schedule manager maps to the message.
        // 60000 ms delays keep either from running during the test.
        MetainfoService metainfoService = new MetainfoServiceImpl(null, new ScheduleManagerImpl());
        Client client = new VirtualPersistenceContextImpl(metainfoService, null, MessageSchedulerImpl.getInstance(),
                new HashMap<String, Object>()).getClientFactory().createClient();
        EtlMessage message = message();

        Cancellable first = client.schedule(60000, 60000, message);
        Cancellable second = client.schedule(60000, 60000, message());

        assertTrue(second.isCancelled());
        assertFalse(first.isCancelled());
        assertSame(first, metainfoService.getScheduleManager().getCancellableForMessage(message));
    }

    @Test
    public void replayedMessagesRunAgainOnTheCallingThreadUntilPurged() {
        ReplayMessageScheduler scheduler = ReplayMessageScheduler.getInstance();
        try {
            // With zero delay the replay scheduler runs the message at once (count 1). replay runs
            // it again (2), and after purge, replay adds nothing.
            scheduler.schedule(0, 0, message());
            assertEquals(1, runs.get());
            scheduler.replay();
            assertEquals(2, runs.get());
            scheduler.purge();
            scheduler.replay();
            assertEquals(2, runs.get());
        } finally {
            scheduler.shutdown();
        }
    }

    /**
     * Each message() shares this command and the counter, so messages from one test instance
     * compare equal.
     */
    private final ExecutableCommand<CommandContext> command = () -> new ClassAndIdCommandContext(String.class, 1);

    private EtlMessage message() {
        return new EtlMessage(new Tuple2<AsyncExecutable, ExecutableCommand<?>>(counter, command));
    }
}
