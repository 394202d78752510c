// Stand-in for the player animation library's Animation: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.animation;

import java.util.Map;

/** One clip: length in seconds, whether it loops, and the rotation (degrees) of each bone whose rotation is constant. */
public record Animation(String name, float length, boolean loop, Map<String, float[]> rotations) {}
