// Stand-in for the player animation library's UniversalAnimLoader: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.ArrayList;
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
            animations.put(entry.getKey(), new Animation(entry.getKey(), length, loops, new ArrayList<>(bones.keySet())));
        }
        return animations;
    }
}
