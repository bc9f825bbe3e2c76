/*
 * Runs repeating message deliveries on a lazily started actor system shared through one
 * process-wide instance. The first schedule or getSystem call builds the system and a master actor
 * under the shared lock. Each schedule call then asks the system scheduler to send the message to
 * the master at a fixed rate, and hands the message with its Cancellable to observers. The master
 * fans ETL messages out to a round-robin pool of workers it supervises. Shutdown stops the system
 * and drops the instance, so the next getInstance starts from scratch.
 */
package com.vmware.vdb.messaging.impl;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.Scheduler;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import akka.actor.UntypedActorFactory;
import akka.japi.Function;
import akka.routing.RoundRobinRouter;

import com.vmware.vdb.messaging.EtlMessage;
import com.vmware.vdb.messaging.Message;
import com.vmware.vdb.messaging.MessageScheduler;
import com.vmware.vdb.messaging.Result;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import scala.Tuple2;
import scala.concurrent.ExecutionContext;
import scala.concurrent.duration.Duration;

/**
 * Singleton message scheduler backed by an actor system. Every scheduled message and its
 * {@link akka.actor.Cancellable} are passed to the registered observers.
 */
public class MessageSchedulerImpl extends Observable implements MessageScheduler {

    /**
     * One worker per processor reported at class load; on a four-core machine the router gets four
     * workers.
     */
    private static final int WORKER_COUNT = Runtime.getRuntime().availableProcessors();
    private static final String ACTOR_SYSTEM_NAME = "actorSystem";
    private static final String ACTOR_MASTER_NAME = "master";
    private static final String ACTOR_ROUTER_NAME = "workerRouter";

    private MessageSchedulerImpl() {
        this(WORKER_COUNT);
    }

    private MessageSchedulerImpl(int workerCount) {
        this.workerCount = workerCount;
    }

    /**
     * isStarted is checked again under the lock, so two threads that both saw it false create only
     * one system. It is set last, so any reader that sees true also finds system and master
     * assigned.
     */
    private void init() {

        synchronized (lock) {
            if (isStarted) {
                return;
            }
            system = ActorSystem.create(ACTOR_SYSTEM_NAME);
            log.info(String.format("Actor system created: %s", system));

            // The master is built through a factory because its constructor needs workerCount; the
            // actor system instantiates it, not this code.
            master = system.actorOf(new Props(new UntypedActorFactory() {
                private static final long serialVersionUID = 1L;

                @Override
                public UntypedActor create() {
                    return new Master(workerCount);
                }
            }), ACTOR_MASTER_NAME);
            log.info(String.format("Master actor created: %s", master));

            isStarted = true;
        }
    }

    /**
     * Uses the same lock as init and shutdown; after shutdown it returns a fresh instance that has
     * no observers.
     */
    public static MessageSchedulerImpl getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MessageSchedulerImpl();
            }

            return instance;
        }
    }

    /**
     * Starts the actor system if needed, then sends the message to the master after initDelay
     * milliseconds and again every interval milliseconds; for example 1000 and 5000 give
     * deliveries at 1 s, 6 s, 11 s and so on until the returned Cancellable is cancelled.
     */
    @Override
    public Cancellable schedule(long initDelay, long interval, Message<?> message) {

        if (!isStarted) {
            init();
        }
        
        Scheduler systemScheduler = system.scheduler();
        ExecutionContext executionContext = system.dispatcher();
        Cancellable cancellable = systemScheduler.schedule(Duration.create(initDelay, TimeUnit.MILLISECONDS),
                Duration.create(interval, TimeUnit.MILLISECONDS),
                master, message, executionContext);
        
        log.debug(String.format("Schedule task for message %s", message));

        // Passes the tuple to observers
        Tuple2<Message<?>, Cancellable> tuple = new Tuple2<>(message, cancellable);
        // Observable skips notification unless a change is flagged, so setChanged must come first;
        // observers run on the caller's thread before the Cancellable is returned.
        setChanged();
        notifyObservers(tuple);

        return cancellable;
    }

    /**
     * Observers must be registered before the schedule calls they need to see, since past
     * notifications are not replayed.
     */
    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
    }

    /**
     * Top-level actor that receives every scheduled message and owns the worker router.
     */
    public static class Master extends UntypedActor {

        private final ActorRef workerRouter;

        public Master(int nrOfWorkers) {
            // strategy is already assigned here because field initializers run before the
            // constructor body. The router sends each message to the next of nrOfWorkers Worker
            // actors in turn: with three workers, messages one to four go to workers one, two,
            // three, one.
            workerRouter = this.getContext().
                    actorOf(new Props(Worker.class).withRouter(new RoundRobinRouter(nrOfWorkers).
                            withSupervisorStrategy(strategy)), ACTOR_ROUTER_NAME);
        }

        @Override
        public void onReceive(Object message) {
            // ETL messages go to the router with the master as sender, so replies to the sender
            // come back here; Result messages are only logged and anything else goes to unhandled.
            if (message instanceof EtlMessage)
            {
                EtlMessage etlMessage = (EtlMessage) message;
                workerRouter.tell(etlMessage, getSelf());
            }
            else if(message instanceof Result) {
                Result result = (Result) message;
                log.debug(String.format("Work completed : %s", result.getContent()));
            }
            else {
                unhandled(message);
            }
        }

        /**
         * Applies the same strategy to the master's own child, the router, which in turn applies
         * it to its workers.
         */
        @Override
        public SupervisorStrategy supervisorStrategy()
        {
            return strategy;
        }

        /**
         * Strategy for actor supervision
         */
        private final SupervisorStrategy strategy =
                new OneForOneStrategy(5, Duration.create(30000L, TimeUnit.MILLISECONDS),
                        new Function<Throwable, SupervisorStrategy.Directive>() {
                            // Decides per failing worker alone: IllegalArgumentException stops
                            // that worker, any other throwable restarts it, and more than five
                            // restarts within 30 seconds stops it.
                            @Override
                            public SupervisorStrategy.Directive apply(Throwable t) {
                                if (t instanceof IllegalArgumentException) {
                                    return SupervisorStrategy.stop();
                                } else {
                                    return SupervisorStrategy.restart();
                                }
                            }
                        });
    }

    private static final Logger log = Logger.getLogger(MessageSchedulerImpl.class);
    /**
     * Volatile so schedule and getSystem can test it without the lock; a true read also makes
     * system and master visible.
     */
    private volatile boolean isStarted = false;
    private final int workerCount;
    private ActorRef master;
    private ActorSystem system;
    /**
     * Read and replaced only under lock, by getInstance and shutdown.
     */
    private static MessageSchedulerImpl instance = null;
    private static final Object lock = new Object();

    /**
     * Stops the actor system, which also stops the master and workers, and clears the singleton; a
     * second call finds isStarted false and does nothing.
     */
    @Override
    public void shutdown() {
        synchronized (lock) {
            if (isStarted) {
                system.shutdown();
                instance = null;
                isStarted = false;
            }
        }
    }

    /**
     * Package-level access to the system, started on first use in the same way as schedule.
     */
    ActorSystem getSystem() {
        if (!isStarted) {
            init();
        }

        return system;
    }
}
