/*
 * Maps classes annotated with ClassCreate to their event class. When an event of exactly that
 * class is posted, it creates instances of the mapped class and calls its declared methods. The
 * map is an unsynchronized HashMap.
 */
package alvino.better.event;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import alvino.annotations.ClassCreate;
import alvino.annotations.DeleteThis;

public class ClassEventBus {
    private final HashMap<Class<?>, Class<?>> ClassAndEvent = new HashMap<>();

    /**
     * Returns the first class whose event matches. If several classes share an event, HashMap
     * order picks one and the others never run.
     */
    private Class<?> getKlass(Object eventClass) {
        for (Map.Entry<Class<?>, Class<?>> entry : ClassAndEvent.entrySet()) {
            if (entry.getValue().equals(eventClass)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void postEvent(Object event) {
        Class<?> klass = getKlass(event.getClass());
        if (klass != null) {
            for (Method mt : klass.getDeclaredMethods()){
                try {
                    if (!mt.isAnnotationPresent(DeleteThis.class)) {
                        // Each method call gets a new no-argument instance, so one method's state
                        // is not seen by the next. Methods needing arguments throw here and are
                        // logged.
                        mt.invoke(klass.newInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void unregisterClass(Object instance) {
        Class<?> e = ClassAndEvent.get(instance.getClass());
        ClassAndEvent.remove(instance.getClass(), e);
    }

    public void registerClass(Object instance) {
        if (instance.getClass().isAnnotationPresent(ClassCreate.class)) {
            ClassCreate ccr = instance.getClass().getAnnotation(ClassCreate.class);
            Class<?> event = ccr.event();
            if (event != null && instance != null) {
                ClassAndEvent.put(instance.getClass(), event);
            }
        }
    }


}
