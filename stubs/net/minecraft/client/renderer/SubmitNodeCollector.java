// Stand-in for Minecraft's SubmitNodeCollector: records one text line per thing submitted for drawing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    public final List<String> lines = new ArrayList<>();

    public void add(String line) {
        lines.add(line);
    }
}
