// Stand-in for Minecraft's CompoundTag: only what GhoulCraft calls; CODEC maps it to and from JSON.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public final class CompoundTag {
    /** Compounds become JSON objects; ints, booleans and strings JSON numbers, booleans and strings. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public JsonElement encode(CompoundTag tag) {
            return toJson(tag);
        }

        @Override
        public CompoundTag decode(JsonElement json) {
            return fromJson(json.getAsJsonObject());
        }
    };

    // Values are Integer, Boolean, String or CompoundTag.
    private final Map<String, Object> values = new LinkedHashMap<>();

    public int getIntOr(String key, int defaultValue) {
        Object value = values.get(key);
        if (value instanceof Integer i) {
            return i;
        }
        return value instanceof Boolean b ? (b ? 1 : 0) : defaultValue;
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value instanceof Boolean b) {
            return b;
        }
        return value instanceof Integer i ? i != 0 : defaultValue;
    }

    public String getStringOr(String key, String defaultValue) {
        return values.get(key) instanceof String s ? s : defaultValue;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    private static JsonObject toJson(CompoundTag tag) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof CompoundTag child) {
                json.add(entry.getKey(), toJson(child));
            } else if (value instanceof Integer i) {
                json.add(entry.getKey(), new JsonPrimitive(i));
            } else if (value instanceof Boolean b) {
                json.add(entry.getKey(), new JsonPrimitive(b));
            } else {
                json.add(entry.getKey(), new JsonPrimitive((String) value));
            }
        }
        return json;
    }

    private static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                tag.values.put(entry.getKey(), fromJson(value.getAsJsonObject()));
            } else {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    tag.values.put(entry.getKey(), primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    // Every JSON number is read back as an int here, so a saved tag can hold no
                    // long, float or double values, which Minecraft's NBT keeps.
                    tag.values.put(entry.getKey(), primitive.getAsInt());
                } else {
                    tag.values.put(entry.getKey(), primitive.getAsString());
                }
            }
        }
        return tag;
    }
}
