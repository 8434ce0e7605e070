/*
 * Drives a BetterEventBus and a ClassEventBus through registration, immediate and delayed posts,
 * and unregistration, printing from each handler as it runs. Handlers on both buses increment the
 * shared static counter reached. Before each post whose reach it reports, main resets that counter
 * to zero, so the printed count covers that post alone. Greeter numbers its instances from the
 * static made, so its printout shows which instance a post ran on.
 */
import alvino.annotations.ClassCreate;
import alvino.annotations.Create;
import alvino.annotations.DeleteThis;
import alvino.better.event.BetterEventBus;
import alvino.better.event.ClassEventBus;

/**
 * The library's example: uses each part of both buses once and prints what happened.
 * Run from the project's root after the build: java -cp target/classes example/Example.java
 */
public class Example {

    public record Ping(String text) {
    }

    public record Pong(int number) {
    }

    /**
     * Counts handler runs on either bus; main zeroes it before each post whose reach it prints.
     */
    static int reached = 0;

    public static class Listener {
        @Create
        void onPing(Ping p) {
            reached++;
            System.out.println("Listener.onPing got " + p + " on thread " + Thread.currentThread().getName());
        }

        @Create
        void onPong(Pong p) {
            reached++;
            System.out.println("Listener.onPong got " + p + " on thread " + Thread.currentThread().getName());
        }
    }

    @ClassCreate(event = Ping.class)
    public static class Greeter {
        static int made = 0;
        /**
         * The increment runs before the assignment, so the first Greeter built is #1 and the next
         * is #2.
         */
        final int number = ++made;

        public void hello() {
            reached++;
            System.out.println("Greeter.hello ran on new instance #" + number);
        }

        @DeleteThis
        public void skipped() {
            reached++;
            System.out.println("Greeter.skipped ran, but it carries @DeleteThis");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BetterEventBus bus = new BetterEventBus();
        Listener listener = new Listener();
        bus.reg(listener);
        bus.post(new Ping("now"));
        bus.post(new Pong(42));

        System.out.println("post(Ping, 0.5) from thread " + Thread.currentThread().getName());
        bus.post(new Ping("later"), 0.5);
        // Gives the delayed Ping, which the bus test shows running on another thread, time to
        // reach onPing before the listener is unregistered.
        Thread.sleep(1000);

        bus.unreg(listener);
        reached = 0;
        bus.post(new Ping("after unreg"));
        System.out.println("after unreg, post reached " + reached + " handlers");

        ClassEventBus classBus = new ClassEventBus();
        classBus.registerClass(new Greeter());
        classBus.postEvent(new Ping("to the class"));
        // A fresh Greeter, not the registered one, is passed here; ClassEventBusTest expects this
        // to forget the class all the same.
        classBus.unregisterClass(new Greeter());
        reached = 0;
        classBus.postEvent(new Ping("after unregisterClass"));
        System.out.println("after unregisterClass, postEvent reached " + reached + " methods");
    }
}
