// Stand-in for Forge's event bus: @SubscribeEvent methods by their event type, in priority order (Forge is not served by any registry here).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IEventBus {
    private record Listener(Object owner, Method method, EventPriority priority) {}

    private final List<Listener> listeners = new ArrayList<>();

    /** A class registers its static handlers, an object its instance handlers. */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            listeners.add(new Listener(statics ? null : target, m, s.priority()));
        }
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    /** Calls each listener of the event's type until one cancels it; true when cancelled. */
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            // The loop stops at the first cancel, while Forge still calls later listeners marked
            // receiveCanceled.
            if (event.isCanceled()) break;
            if (!l.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                l.method.invoke(l.owner, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
