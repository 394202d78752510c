// Stand-in for Minecraft's GuiGraphicsExtractor: records the HUD text drawn in one frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Host: one line per text drawn: the string, its screen position and colour. */
    public final List<String> lines = new ArrayList<>();

    public GuiGraphicsExtractor(int guiHeight) {
        this.guiHeight = guiHeight;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        lines.add(String.format(Locale.ROOT, "\"%s\" at %.2f %.2f #%08X", text.getString(), at.x, at.y, color));
    }
}
