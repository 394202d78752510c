// Stand-in for Minecraft's Avatar: only a type between LivingEntity and Player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    public Avatar(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
