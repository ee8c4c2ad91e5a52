// Stand-in for Forge's event bus: calls the static @SubscribeEvent handlers of the classes put on
// it, in priority order, for each event of their parameter's type.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus {
    private final List<Method> handlers = new ArrayList<>();

    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                handlers.add(method);
            }
        }
        handlers.sort(Comparator.comparing(method -> method.getAnnotation(SubscribeEvent.class).priority()));
    }

    public void clear() {
        handlers.clear();
    }

    /** Returns whether a handler cancelled the event. */
    public boolean post(Event event) {
        // Handlers run even after cancellation, unlike Forge, which skips those without
        // receiveCanceled.
        for (Method handler : handlers) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Event handler " + handler + " failed", e);
                }
            }
        }
        return event.isCanceled();
    }
}
