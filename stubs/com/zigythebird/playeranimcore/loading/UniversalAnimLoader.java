// Stand-in for the player animation library's UniversalAnimLoader: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class UniversalAnimLoader {
    /** Bedrock-style file: animations -> name -> animation_length (seconds), loop, bones. */
    public static Map<String, Animation> loadAnimations(JsonObject json) {
        Map<String, Animation> animations = new LinkedHashMap<>();
        if (!json.has("animations")) return animations;
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
            JsonObject clip = entry.getValue().getAsJsonObject();
            float length = clip.has("animation_length") ? clip.get("animation_length").getAsFloat() : 0f;
            // loop may also be a string such as "hold_on_last_frame", which does not loop.
            JsonElement loop = clip.get("loop");
            boolean loops = loop != null && loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean()
                    && loop.getAsBoolean();
            JsonObject bones = clip.has("bones") ? clip.getAsJsonObject("bones") : new JsonObject();
            Map<String, float[]> rotations = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                float[] rotation = constant(bone.getValue().getAsJsonObject().get("rotation"));
                if (rotation != null) rotations.put(bone.getKey(), rotation);
            }
            animations.put(entry.getKey(), new Animation(entry.getKey(), length, loops, rotations));
        }
        return animations;
    }

    /** A bare [x, y, z], or a channel with one key whose value is one or holds one as post, vector or pre; else null. */
    private static float[] constant(JsonElement channel) {
        if (channel instanceof JsonObject keys && keys.size() == 1) {
            channel = keys.entrySet().iterator().next().getValue();
            if (channel instanceof JsonObject key) {
                channel = key.has("post") ? key.get("post") : key.has("vector") ? key.get("vector") : key.get("pre");
            }
        }
        if (!(channel instanceof JsonArray vector)) return null;
        return new float[]{vector.get(0).getAsFloat(), vector.get(1).getAsFloat(), vector.get(2).getAsFloat()};
    }
}
