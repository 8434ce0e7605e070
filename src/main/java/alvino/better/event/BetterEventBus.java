/*
 * Dispatches event objects to listener methods found by reflection. reg scans an object's declared
 * methods for @Create with exactly one parameter and files each under that parameter's class in a
 * shared map. post looks up the event's exact runtime class and invokes each matching handler,
 * either at once or on a timer thread after a delay in seconds. unreg drops a listener from every
 * list, and all map access synchronizes on the bus instance.
 */
package alvino.better.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import alvino.annotations.Create;

public class BetterEventBus {

    /**
     * Binds one handler method to the listener instance it is invoked on.
     */
    private static class CreateE {
        private final Object listener;
        private final Method method;

        public CreateE(Object listener, Method method) {
            this.listener = listener;
            this.method = method;
            method.setAccessible(true); // 允许访问私有方法
        }

        public void invoke(Object event) throws IllegalAccessException, InvocationTargetException {
            method.invoke(listener, event);
        }
    }

    private final HashMap<Class<?>, List<CreateE>> handlers = new HashMap<>();

    public synchronized void post(Object o) {
        // Lookup uses the exact class, so an event whose type is a subclass of a registered
        // parameter type reaches no handler.
        List<CreateE> cs = handlers.get(o.getClass());
        if (cs != null) {
            for (CreateE e : cs) {
                // A handler that throws is logged, and the remaining handlers still run.
                try {
                    e.invoke(o);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void post(Object o, double sendDelay) {
        // Each delayed post starts its own Timer thread, which run cancels after delivering once.
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {   // 创建任务对象
            @Override
            public void run() {
                synchronized (BetterEventBus.this) {
                    List<CreateE> cs = handlers.get(o.getClass());
                    if (cs != null) {
                        for (CreateE e : cs) {
                            try {
                                e.invoke(o);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                t.cancel();
            }
        };
        // sendDelay is in seconds and is truncated to whole milliseconds: 1.5 gives 1500 ms and
        // 0.0004 gives 0. A negative result makes schedule throw IllegalArgumentException.
        t.schedule(tt, (long) (sendDelay * 1000));
    }

    @Deprecated
    public void cancel(Object o) {
    }

    public synchronized void unreg(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        // The keys are copied into a list before the loop, and lists that become empty stay in the
        // map.
        List<Class<?>> Classes = handlers.keySet().stream().toList();
        for (Class<?> c : Classes) {
            List<CreateE> Creates = handlers.get(c);
            Iterator<CreateE> it = Creates.iterator();
            while (it.hasNext()) {
                CreateE e = it.next();
                // Matching uses equals, so an equal but distinct object also matches. All the
                // matches in each list are removed.
                if (e.listener.equals(o)) {
                    it.remove();
                }
            }
        }
    }

    public synchronized void reg(Object o) {
        // Only methods declared on the object's own class are scanned, not inherited ones.
        // Registering the same object twice adds its handlers twice.
        for (Method method : o.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Create.class)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1) {
                    Class<?> eventType = parameterTypes[0];
                    handlers.computeIfAbsent(eventType, k -> new ArrayList<>()).add(new CreateE(o, method));
                }
            }
        }
    }
}
