// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language: en_us strings from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    /**
     * Reads the en_us.json of every namespace found; Minecraft's default language reads only its
     * own en_us, with others coming from resource packs.
     */
    private Language() {
        // Every assets/ root the class loader sees: class-path directories and jars alike.
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries()))
                            if (LANG_FILE.matcher(e.getName()).matches()) try (InputStream in = jar.getInputStream(e)) { load(in); }
                    }
                } else {
                    File[] namespaces = new File(url.toURI()).listFiles();
                    if (namespaces != null) for (File ns : namespaces) {
                        Path f = ns.toPath().resolve("lang/en_us.json");
                        if (Files.isRegularFile(f)) try (InputStream in = Files.newInputStream(f)) { load(in); }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            // Read errors throw here, where Minecraft logs them and goes on.
            throw new IllegalStateException("cannot read the language files", e);
        }
    }

    private void load(InputStream in) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored as written; Minecraft's loader rewrites %d and %f style placeholders
        // to %s.
        o.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }
    public boolean has(String key) { return strings.containsKey(key); }
}
