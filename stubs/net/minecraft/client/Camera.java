// Stand-in for Minecraft's Camera: set from the local player once a frame (the client mixins hook update).
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double EYE_HEIGHT = 1.62;
    private static final double THIRD_PERSON_DISTANCE = 4.0;

    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;
    private float xRot;
    private float yRot;

    /** Places the camera at the local player's eyes; a third-person view moves it 4 blocks back along its look. */
    public void update(DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        entity = mc.player;
        if (entity == null) return;
        float partialTick = getCameraEntityPartialTicks(deltaTracker);
        setPosition(Mth.lerp(partialTick, entity.xOld, entity.getX()),
                Mth.lerp(partialTick, entity.yOld, entity.getY()) + EYE_HEIGHT,
                Mth.lerp(partialTick, entity.zOld, entity.getZ()));
        CameraType type = mc.options.getCameraType();
        detached = !type.isFirstPerson();
        if (type == CameraType.THIRD_PERSON_FRONT) {
            // Turned around to face the player, on the other side of its look.
            setRotation(entity.getYRot() + 180.0F, -entity.getXRot());
        } else {
            setRotation(entity.getYRot(), entity.getXRot());
        }
        if (detached) {
            Vec3 look = lookVector();
            setPosition(position.x - look.x * THIRD_PERSON_DISTANCE,
                    position.y - look.y * THIRD_PERSON_DISTANCE,
                    position.z - look.z * THIRD_PERSON_DISTANCE);
        }
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 position() {
        return position;
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    /** Host: the unit vector the camera looks along (yaw 0 looks to +Z, pitch 90 straight down). */
    public Vec3 lookVector() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
