// Stand-in for Minecraft's Frustum: a plain view test, everything in front of the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 cameraPos;
    private final Vec3 look;

    public Frustum(Vec3 cameraPos, Vec3 look) {
        this.cameraPos = cameraPos;
        this.look = look;
    }

    /** True when the point lies in front of the camera. */
    public boolean isVisible(Vec3 point) {
        return look.dot(point.subtract(cameraPos)) > 0.0;
    }
}
