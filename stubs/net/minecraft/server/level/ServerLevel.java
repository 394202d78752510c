// Stand-in for Minecraft's ServerLevel: only what GhoulCraft and the host call.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.host.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    /** Host: the level of server, its saved data in dataDir. */
    public ServerLevel(MinecraftServer server, Path dataDir) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Host: where players appear and respawn. */
    public Vec3 getSharedSpawnPos() {
        return new Vec3(0.0, 64.0, 0.0);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // This stub only prints the sound and ignores except, source, volume and pitch, while
        // Minecraft sends the sound to nearby players.
        Host.print("[sound] " + sound.location() + " at " + Host.num(x) + " " + Host.num(y) + " " + Host.num(z));
    }
}
