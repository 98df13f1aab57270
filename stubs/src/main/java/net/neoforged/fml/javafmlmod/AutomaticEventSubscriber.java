// Stand-in for FML's net.neoforged.fml.javafmlmod.AutomaticEventSubscriber: host helper wiring @EventBusSubscriber classes.
package net.neoforged.fml.javafmlmod;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {}

    /** Host: registers the listeners of the given classes on the bus each class names (a bus refuses events of the other). */
    public static void inject(IEventBus modBus, List<Class<?>> classes) {
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            Method[] methods = c.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method m : methods) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
                Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
                m.setAccessible(true);
                listen(sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS, se, type, e -> call(m, e));
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent se, Class<T> type, Consumer<Event> listener) {
        bus.addListener(se.priority(), se.receiveCanceled(), type, listener::accept);
    }

    private static void call(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host: the @EventBusSubscriber classes under a root package, from its class-path directories and jars. */
    public static List<Class<?>> scan(String rootPackage) throws IOException {
        // FML takes these classes from the mod file's scan data; this stub walks the class path
        // instead, collecting every entry under the root in sorted order, then loads each class
        // file without initializing it.
        String root = rootPackage.replace('.', '/');
        ClassLoader loader = AutomaticEventSubscriber.class.getClassLoader();
        SortedSet<String> names = new TreeSet<>();
        for (URL url : Collections.list(loader.getResources(root))) {
            if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(root + "/")).forEach(names::add);
                }
            } else {
                Path base;
                try {
                    base = Path.of(url.toURI());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(base)) {
                    files.forEach(p -> names.add(root + "/" + base.relativize(p).toString().replace('\\', '/')));
                }
            }
        }
        List<Class<?>> found = new ArrayList<>();
        for (String n : names) {
            // Names with a hyphen, such as package-info and module-info, can't be ordinary class
            // names and are skipped.
            if (!n.endsWith(".class") || n.contains("-")) continue;
            try {
                Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader);
                if (c.isAnnotationPresent(EventBusSubscriber.class)) found.add(c);
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        return found;
    }
}
