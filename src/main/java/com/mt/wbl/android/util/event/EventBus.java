package com.mt.wbl.android.util.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide event bus. A subscriber's public methods named onEventMainThread with one
 * parameter receive, on the main thread, each posted event of that parameter's type.
 */
public class EventBus {

    private static final String METHOD_NAME = "onEventMainThread";
    private static EventBus defaultInstance;

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        final List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : targets) {
                    deliver(subscriber, event);
                }
            }
        });
    }

    private void deliver(Object subscriber, Object event) {
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (METHOD_NAME.equals(method.getName()) && types.length == 1 && types[0].isInstance(event)) {
                try {
                    method.invoke(subscriber, event);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
