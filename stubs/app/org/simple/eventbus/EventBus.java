/* Stand-in replacement for AndroidEventBus (org.simple.eventbus), which no registry serves:
   delivers a posted event to the registered @Subscriber methods with the same tag whose parameter accepts it. */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    /** Registered objects, in the order they registered, and their subscriber methods; guarded by itself. */
    private final Map<Object, List<Subscription>> subscribers = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registering an object that is already registered changes nothing, so nothing is delivered twice. */
    public void register(Object subscriber) {
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, findSubscriptions(subscriber));
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void post(Object event, String tag) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (subscribers) {
            for (List<Subscription> list : subscribers.values()) {
                for (Subscription s : list) {
                    if (s.tag.equals(tag) && s.type.isInstance(event)) {
                        targets.add(s);
                    }
                }
            }
        }
        // Every subscriber is ThreadMode.MAIN, the only mode callers use.
        for (Subscription s : targets) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke(s, event);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> invoke(s, event));
            }
        }
    }

    private void invoke(Subscription s, Object event) {
        // A delivery queued for the main thread is dropped if its object unregistered meanwhile.
        synchronized (subscribers) {
            if (!subscribers.containsKey(s.target)) {
                return;
            }
        }
        try {
            s.method.invoke(s.target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the class and its app superclasses (private methods included). A method overridden
     * in a subclass is invoked once, through the most derived annotated declaration.
     */
    private static List<Subscription> findSubscriptions(Object target) {
        List<Subscription> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber annotation = m.getAnnotation(Subscriber.class);
                if (annotation == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                String signature = m.getName() + Arrays.toString(m.getParameterTypes());
                if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(signature)) {
                    continue;
                }
                m.setAccessible(true);
                // A primitive parameter (int) receives its boxed events (Integer).
                Class<?> type = MethodType.methodType(m.getParameterTypes()[0]).wrap().returnType();
                result.add(new Subscription(target, m, annotation.tag(), type));
            }
        }
        return result;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> type;

        Subscription(Object target, Method method, String tag, Class<?> type) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.type = type;
        }
    }
}
