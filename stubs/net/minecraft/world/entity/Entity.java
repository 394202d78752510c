// Stand-in for Minecraft's Entity: only what GhoulCraft and the host call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private final String name;
    private final RandomSource random;
    private double x;
    private double y;
    private double z;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public int invulnerableTime;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;

    public Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        // Seeded from the UUID, so each entity's rolls repeat run to run; Minecraft gives each
        // entity an unseeded random source.
        this.random = RandomSource.create(uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits());
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Host: position only. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** 0.6 wide, 1.8 high, standing on the position. */
    public AABB getBoundingBox() {
        // One fixed size for every entity here; Minecraft takes the size from the entity's type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Yaw 0 looks towards +Z, pitch 90 straight down. */
    public Vec3 getLookAngle() {
        float pitch = xRot * ((float) Math.PI / 180.0f);
        float yaw = -yRot * ((float) Math.PI / 180.0f);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Host. */
    public float getXRot() {
        return xRot;
    }

    /** Host. */
    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0f;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Host. */
    public boolean isRemoved() {
        return removed;
    }

    /** Host: removes the entity from its level for good. */
    public void discard() {
        removed = true;
        level.entities().remove(this);
    }

    /** Plain entities take no damage; living ones override. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /**
     * A new instance on each call; Minecraft returns the level's shared one.
     */
    public DamageSources damageSources() {
        return new DamageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Only prints the drop; Minecraft spawns an item entity there.
     */
    public void spawnAtLocation(ServerLevel level, ItemStack stack) {
        Host.print("[drop] " + stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem())
            + " at " + Host.num(x) + " " + Host.num(y) + " " + Host.num(z));
    }

    /** Host: the start of a tick; the previous position and yaw become the current ones. */
    public void setOldPosAndRot() {
        xOld = x;
        yOld = y;
        zOld = z;
        yRotO = yRot;
    }

    /** Host: one tick; a plain entity does nothing. */
    public void tick() {
    }
}
