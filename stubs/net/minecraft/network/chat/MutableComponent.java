// Stand-in for Minecraft's MutableComponent: only what GhoulCraft calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) {
        this.text = text;
    }

    /** The style is kept but never printed. */
    public MutableComponent withStyle(ChatFormatting format) {
        this.style = format;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}
