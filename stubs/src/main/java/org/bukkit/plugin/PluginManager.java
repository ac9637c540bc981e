// Stand-in for the game server's plug-in API (org.bukkit): only what BrateVia calls, written from its calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Finds each listener's @EventHandler methods by their event type and calls them, in registration order. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0]));
            }
        }
    }

    /** Its listeners hear no more events, and its onDisable runs. */
    public void disablePlugin(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.eventType().isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
