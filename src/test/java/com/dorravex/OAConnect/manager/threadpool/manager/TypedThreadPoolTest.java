/*
 * Tests TypedThreadPool under configurations from ThreadPoolParams, using real threads. QUEUE runs
 * tasks one at a time in submission order, and WORK runs them concurrently. A task still waiting
 * in the queue can be removed and then never runs. PoolTask names start with the pool name, and
 * getInstance maps type numbers to parameter sets, with WORK for unknown numbers. Latches,
 * barriers and termination timeouts let a misbehaving pool fail a test within seconds.
 */
package com.dorravex.OAConnect.manager.threadpool.manager;

import android.app.Application;

import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypedThreadPoolTest {

    @Test
    public void queuePool_runsTasksOneAtATimeInOrder() throws Exception {
        TypedThreadPool pool = new TypedThreadPool(ThreadPoolParams.QUEUE);
        // The list is synchronized because tasks add to it from pool threads.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        for (int i = 0; i < 5; i++) {
            final int n = i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // running counts tasks inside run(), and maxRunning keeps its peak. A peak of
                    // 1 shows the tasks never overlapped.
                    maxRunning.set(Math.max(maxRunning.get(), running.incrementAndGet()));
                    sleep(20);
                    order.add(n);
                    running.decrementAndGet();
                }
            });
        }
        // shutdown lets the queued tasks finish, and awaitTermination bounds the wait to 5
        // seconds.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
        assertEquals(1, maxRunning.get());
    }

    @Test
    public void workPool_runsTasksAtTheSameTime() throws Exception {
        TypedThreadPool pool = new TypedThreadPool(ThreadPoolParams.WORK);
        // Each task waits for the other: both finish only if they run in parallel.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        barrier.await(2, TimeUnit.SECONDS);
                        done.countDown();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        assertTrue(done.await(3, TimeUnit.SECONDS));
        // shutdownNow interrupts any worker still waiting.
        pool.shutdownNow();
    }

    @Test
    public void removedWaitingTask_neverRuns() throws Exception {
        // The first task blocks on release, which holds the QUEUE pool's single slot so that the
        // next task stays queued.
        TypedThreadPool pool = new TypedThreadPool(ThreadPoolParams.QUEUE);
        final CountDownLatch release = new CountDownLatch(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        final AtomicBoolean ran = new AtomicBoolean();
        PoolTask waiting = new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_QUEUE, "waiting");
        waiting.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                ran.set(true);
            }
        });
        pool.execute(waiting);

        // The first remove takes the waiting task out of the queue. The second returns false
        // because it is already gone.
        assertTrue(pool.remove(waiting));
        assertFalse(pool.remove(waiting));
        release.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // After release and shutdown, the removed task's run listener never fired.
        assertFalse(ran.get());
    }

    @Test
    public void taskNameStartsWithPoolName_unknownTypeUsesWork() {
        // The task name is the pool name, then "_", then the given name. A null name leaves just
        // the pool name.
        assertEquals("QUEUE_x", new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_QUEUE, "x").getTaskName());
        assertEquals("FILE_HTTP", new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP, null).getTaskName());
        // Type number 5 maps to RECONNECTION, and the unknown 99 falls back to WORK.
        assertEquals(ThreadPoolParams.RECONNECTION, ThreadPoolParams.getInstance(5));
        assertEquals(ThreadPoolParams.WORK, ThreadPoolParams.getInstance(99));
    }

    /**
     * An interrupt ends the sleep early and is swallowed.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
