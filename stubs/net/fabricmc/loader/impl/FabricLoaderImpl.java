// Stand-in for Fabric Loader's FabricLoaderImpl: reads fabric.mod.json and calls the mod's entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoaderImpl {
    private static boolean invoked;

    private FabricLoaderImpl() {
    }

    /** Every "main" entrypoint's onInitialize(), then every "client" one's onInitializeClient(); once per JVM. */
    public static synchronized void invokeEntrypoints() {
        if (invoked) return;
        invoked = true;
        JsonObject entrypoints = readJson("fabric.mod.json").getAsJsonObject("entrypoints");
        for (String name : names(entrypoints, "main", "value")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        // Client entrypoints always run here; Fabric Loader runs them only in a client
        // environment.
        for (String name : names(entrypoints, "client", "value")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    static JsonObject readJson(String resource) {
        try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource + " not found on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** The entries of json[key]: plain strings, or objects holding the name under objectKey. */
    static List<String> names(JsonObject json, String key, String objectKey) {
        List<String> names = new ArrayList<>();
        if (json != null && json.has(key)) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                names.add(e.isJsonObject() ? e.getAsJsonObject().get(objectKey).getAsString() : e.getAsString());
            }
        }
        return names;
    }

    /**
     * Only classes with a no-argument constructor are supported; Fabric Loader's default adapter
     * also accepts Class::field and Class::method entries.
     */
    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
