// Stand-in for the player animation library's IAnimation: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.animation.layered;

public interface IAnimation {}
