// Stand-in for Minecraft's KeyMapping: only what GhoulCraft calls, plus the host's key events.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: one press of the bound key. */
    public void click() {
        clickCount++;
    }

    /** Host: the bound key is held or let go. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    public String getName() {
        return name;
    }

    /** Host: the bound key's code (a keyboard key for KEYSYM, a button for MOUSE). */
    public int keyCode() {
        return keyCode;
    }

    public InputConstants.Type type() {
        return type;
    }

    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            for (Category category : CATEGORIES) {
                if (category.id.equals(id)) throw new IllegalArgumentException("Key category " + id + " already registered");
            }
            Category category = new Category(id);
            CATEGORIES.add(category);
            return category;
        }
    }
}
