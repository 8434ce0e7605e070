/*
 * Type annotation read by ClassEventBus.registerClass, which maps the annotated class to its
 * event.
 */
package alvino.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClassCreate {
    public Class<?> event();
}
