// Stand-in for the player animation library's PlayState: only what GhoulCraft calls.
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    STOP
}
