// Stand-in for the player animation library's Animation: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.animation;

import java.util.List;

/** One clip: length in seconds, whether it loops, and the bones it drives. */
public record Animation(String name, float length, boolean loop, List<String> bones) {}
