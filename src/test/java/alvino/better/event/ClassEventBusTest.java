/*
 * Tests ClassEventBus, which is handed instances but works by class. Greeter's hello records the
 * instance it runs on, its @DeleteThis method would record "skipped", and Plain lacks
 * @ClassCreate. The static list ran collects the calls and is cleared before each test.
 */
package alvino.better.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import alvino.annotations.ClassCreate;
import alvino.annotations.DeleteThis;

class ClassEventBusTest {

    record Ping() {
    }

    static final List<Object> ran = new ArrayList<>();

    @ClassCreate(event = Ping.class)
    public static class Greeter {
        public void hello() {
            ran.add(this);
        }

        @DeleteThis
        public void skipped() {
            ran.add("skipped");
        }
    }

    public static class Plain {
        public void hello() {
            ran.add(this);
        }
    }

    @BeforeEach
    void clear() {
        ran.clear();
    }

    @Test
    void postEventCallsTheMethodsOnANewInstanceButNotDeleteThis() {
        ClassEventBus bus = new ClassEventBus();
        Greeter registered = new Greeter();
        bus.registerClass(registered);
        bus.postEvent(new Ping());
        assertEquals(1, ran.size());
        // A single entry that is a Greeter means hello ran and skipped did not.
        assertEquals(Greeter.class, ran.get(0).getClass());
        // The recorded instance is not the registered one, so postEvent builds an instance of its
        // own.
        assertNotSame(registered, ran.get(0));
    }

    @Test
    void aClassWithoutClassCreateIsNotRegistered() {
        ClassEventBus bus = new ClassEventBus();
        bus.registerClass(new Plain());
        bus.postEvent(new Ping());
        assertEquals(List.of(), ran);
    }

    @Test
    void unregisterClassForgetsTheClass() {
        ClassEventBus bus = new ClassEventBus();
        bus.registerClass(new Greeter());
        // A different Greeter from the registered one; removal goes by class, so the post that
        // follows reaches nothing.
        bus.unregisterClass(new Greeter());
        bus.postEvent(new Ping());
        assertEquals(List.of(), ran);
    }
}
