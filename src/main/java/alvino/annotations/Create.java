/*
 * Runtime method marker; BetterEventBus.reg registers single-parameter methods carrying it as
 * event handlers.
 */
package alvino.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Create {
}
