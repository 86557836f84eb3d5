// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (no registry serves AndroidEventBus).
// register(obj) finds the @Subscriber methods with one parameter declared by obj's class and its superclasses
// (any visibility; java.*, javax.* and android.* classes are not scanned); post(event, tag) calls every registered
// method with that tag whose parameter type accepts the event (a primitive parameter takes its box), on the main
// thread: directly when posted there, otherwise through a main-looper Handler. An exception thrown by a subscriber
// reaches the poster. unregister(obj) drops obj.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<Class<?>, Class<?>>();

    static {
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(double.class, Double.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
    }

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                // An overridden subscriber is called once, through the subclass's method.
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            targets = new ArrayList<Map.Entry<Object, List<Method>>>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            for (Method m : target.getValue()) {
                Class<?> type = m.getParameterTypes()[0];
                Class<?> box = BOXES.get(type);
                if (!m.getAnnotation(Subscriber.class).tag().equals(tag) || !(box != null ? box : type).isInstance(event)) {
                    continue;
                }
                synchronized (this) {
                    // A subscriber unregistered by an earlier one during this post gets nothing more.
                    if (!subscribers.containsKey(target.getKey())) {
                        break;
                    }
                }
                try {
                    m.invoke(target.getKey(), event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
