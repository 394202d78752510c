// Stand-in for Minecraft's Villager: only a type.
package net.minecraft.world.entity.npc.villager;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    public Villager(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
