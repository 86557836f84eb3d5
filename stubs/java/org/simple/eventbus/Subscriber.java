// Stand-in for AndroidEventBus's org.simple.eventbus.Subscriber (no registry serves AndroidEventBus):
// marks a one-parameter method that EventBus calls for events posted with this tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag();
}
