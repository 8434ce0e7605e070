/*
 * Tests BetterEventBus with handlers marked @Create: Listener records each call as text in got,
 * and Thrower always throws. One test posts past a failing handler. One waits on the latch that
 * first opens, both to time a delayed post and to capture the thread it ran on. One checks that
 * unreg drops every handler of an object.
 */
package alvino.better.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import alvino.annotations.Create;

class BetterEventBusTest {

    record Ping(int n) {
    }

    record Pong(int n) {
    }

    static class Listener {
        final List<String> got = new ArrayList<>();
        final CountDownLatch pinged = new CountDownLatch(1);
        /**
         * Volatile because the timer thread writes it while the test thread reads it.
         */
        volatile Thread pingThread;

        @Create
        void first(Ping p) {
            got.add("first " + p.n());
            pingThread = Thread.currentThread();
            pinged.countDown();
        }

        @Create
        void second(Ping p) {
            got.add("second " + p.n());
        }

        @Create
        void pong(Pong p) {
            got.add("pong " + p.n());
        }
    }

    static class Thrower {
        @Create
        void fail(Ping p) {
            throw new IllegalStateException("handler fails");
        }
    }

    @Test
    void postReachesEveryHandlerOfTheEventsClassOnlyPastOneThatThrows() {
        BetterEventBus bus = new BetterEventBus();
        Listener listener = new Listener();
        // Thrower also handles Ping, so the Ping post must still reach listener despite the
        // exception.
        bus.reg(new Thrower());
        bus.reg(listener);
        bus.post(new Ping(1));
        // Sorted, because no order between first and second is assumed.
        assertEquals(List.of("first 1", "second 1"), listener.got.stream().sorted().toList());
        listener.got.clear();
        bus.post(new Pong(2));
        // No handler takes a String; this post must neither throw nor add anything to got.
        bus.post("an event nobody handles");
        assertEquals(List.of("pong 2"), listener.got);
    }

    @Test
    void delayedPostRunsAfterTheDelayOnATimerThreadThatThenEnds() throws InterruptedException {
        BetterEventBus bus = new BetterEventBus();
        Listener listener = new Listener();
        bus.reg(listener);
        bus.post(new Ping(4), 0.5);
        // After 200 ms the latch must still be closed, since the 0.5 delay has not passed; the
        // next wait allows up to 2 s.
        assertFalse(listener.pinged.await(200, TimeUnit.MILLISECONDS), "ran before the delay");
        assertTrue(listener.pinged.await(2, TimeUnit.SECONDS), "did not run after the delay");
        Thread timer = listener.pingThread;
        assertNotSame(Thread.currentThread(), timer);
        // The timer thread is expected to finish within a second of running its single task.
        timer.join(1000);
        assertFalse(timer.isAlive(), "the timer's thread outlives its one task");
    }

    @Test
    void unregRemovesEveryHandlerOfTheObject() {
        BetterEventBus bus = new BetterEventBus();
        Listener listener = new Listener();
        bus.reg(listener);
        bus.unreg(listener);
        bus.post(new Ping(5));
        bus.post(new Pong(6));
        assertEquals(List.of(), listener.got);
        // unreg(null) is expected to throw rather than be ignored.
        assertThrows(NullPointerException.class, () -> bus.unreg(null));
    }
}
