// Stand-in for Mojang's InputConstants: only what GhoulCraft calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
