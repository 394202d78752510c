// Stand-in for Minecraft's PathNavigation: records how often it was stopped.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private int stops;

    public void stop() {
        stops++;
    }

    /** Host. */
    public int stopCount() {
        return stops;
    }
}
