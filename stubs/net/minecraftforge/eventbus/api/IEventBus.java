// Stand-in for Forge's IEventBus: handlers registered, events posted to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an instance its non-static ones. */
    void register(Object target);

    /** The listener gets every event posted on this bus. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /**
     * Forge's post returns whether the event was cancelled; this one returns nothing.
     */
    void post(Event event);
}
