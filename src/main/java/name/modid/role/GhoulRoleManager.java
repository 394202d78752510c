/*
 * Keeps each player's ghoul status, eye variant, Kagune type name and RC count in four UUID-keyed
 * maps, stored as saved data on the overworld. The codec converts between a compound tag and the
 * manager through load and saveToTag. load reads whichever sections exist, then runs upgrade steps
 * for older dataVersion values and marks the data dirty so the upgraded form gets saved. setRole
 * and assignRandomRole give a ghoul entries in all four maps and strip a human down to its roles
 * entry. Every mutator calls setDirty so changes persist.
 */
package name.modid.role;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import name.modid.kagune.KaguneType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent storage for player roles: Ghoul status, eye variant, Kagune type, and RC.
 */
public class GhoulRoleManager extends SavedData {
    /**
     * Written by saveToTag. load compares the stored value against 1, 2 and 3 to decide which
     * upgrade steps to run, so a new step needs both a bump here and a matching version check.
     */
    private static final int DATA_VERSION = 3;

    /**
     * Decoding calls load and encoding calls saveToTag, so all persistence goes through the single
     * compound tag they exchange.
     */
    public static final Codec<GhoulRoleManager> CODEC = CompoundTag.CODEC.xmap(
        GhoulRoleManager::load,
        GhoulRoleManager::saveToTag
    );

    /**
     * Saved under ghoulcraft:roles. When nothing is stored yet, the no-argument constructor
     * supplies an empty manager.
     */
    public static final SavedDataType<GhoulRoleManager> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("ghoulcraft", "roles"),
        GhoulRoleManager::new,
        CODEC,
        DataFixTypes.LEVEL
    );

    /**
     * The presence of a key means the player has been given a role, and the value tells ghoul
     * (true) from human (false).
     */
    private final Map<UUID, Boolean> roles = new HashMap<>();
    // Eye variant: -1 = none (human), 0 = rare variant, 1 = normal
    private final Map<UUID, Integer> eyeVariants = new HashMap<>();
    // Kagune type per player
    private final Map<UUID, String> kaguneTypes = new HashMap<>();
    // RC cell count per ghoul
    private final Map<UUID, Integer> rcCells = new HashMap<>();

    /**
     * Absent sections leave their maps empty. A missing dataVersion reads as 0, so all three
     * upgrade steps run. UUID.fromString throws on a key that is not a valid UUID.
     */
    public static GhoulRoleManager load(CompoundTag tag) {
        GhoulRoleManager manager = new GhoulRoleManager();
        int version = tag.getIntOr("dataVersion", 0);
        CompoundTag rolesTag = tag.getCompoundOrEmpty("roles");

        for (String key : rolesTag.keySet()) {
            manager.roles.put(UUID.fromString(key), rolesTag.getBooleanOr(key, false));
        }

        if (tag.contains("eyeVariants")) {
            CompoundTag eyeTag = tag.getCompoundOrEmpty("eyeVariants");
            for (String key : eyeTag.keySet()) {
                manager.eyeVariants.put(UUID.fromString(key), eyeTag.getIntOr(key, -1));
            }
        }

        if (tag.contains("kaguneTypes")) {
            CompoundTag kaguneTag = tag.getCompoundOrEmpty("kaguneTypes");
            for (String key : kaguneTag.keySet()) {
                manager.kaguneTypes.put(UUID.fromString(key), kaguneTag.getStringOr(key, ""));
            }
        }

        if (tag.contains("rcCells")) {
            CompoundTag rcTag = tag.getCompoundOrEmpty("rcCells");
            for (String key : rcTag.keySet()) {
                // Stored negative counts are floored to 0, matching the clamp in setRcCells.
                manager.rcCells.put(UUID.fromString(key), Math.max(0, rcTag.getIntOr(key, 0)));
            }
        }

        // Gives every ghoul an eye variant, overwriting any loaded one. nextInt(100) yields 0 to
        // 99, and only 0 is below 1, so the rare variant 0 comes up 1 time in 100.
        if (version < 1) {
            for (Map.Entry<UUID, Boolean> entry : manager.roles.entrySet()) {
                if (entry.getValue()) {
                    manager.eyeVariants.put(entry.getKey(),
                        ThreadLocalRandom.current().nextInt(100) < 1 ? 0 : 1);
                }
            }
            manager.setDirty();
        }

        // Fills in a random type only for ghouls that lack one, so a loaded type is kept.
        if (version < 2) {
            for (Map.Entry<UUID, Boolean> entry : manager.roles.entrySet()) {
                if (entry.getValue()) {
                    if (!manager.kaguneTypes.containsKey(entry.getKey())) {
                        manager.kaguneTypes.put(entry.getKey(), randomKaguneTypeName());
                    }
                }
            }
            manager.setDirty();
        }

        // An unrecognised type name is left as stored, because only names that fromName resolves
        // are rewritten to their canonical form.
        if (version < 3) {
            for (Map.Entry<UUID, Boolean> entry : manager.roles.entrySet()) {
                if (entry.getValue()) {
                    // Ghouls without RC start from zero; stored type names are normalized.
                    manager.rcCells.putIfAbsent(entry.getKey(), 0);
                    String oldName = manager.kaguneTypes.get(entry.getKey());
                    KaguneType type = KaguneType.fromName(oldName);
                    if (type != null) {
                        manager.kaguneTypes.put(entry.getKey(), type.getName());
                    }
                }
            }
            manager.setDirty();
        }

        return manager;
    }

    /**
     * Always writes all four sections and the current version, so a round trip through load runs
     * no upgrade step.
     */
    private CompoundTag saveToTag() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("dataVersion", DATA_VERSION);

        CompoundTag rolesTag = new CompoundTag();
        for (Map.Entry<UUID, Boolean> entry : roles.entrySet()) {
            rolesTag.putBoolean(entry.getKey().toString(), entry.getValue());
        }
        tag.put("roles", rolesTag);

        CompoundTag eyeTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : eyeVariants.entrySet()) {
            eyeTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("eyeVariants", eyeTag);

        CompoundTag kaguneTag = new CompoundTag();
        for (Map.Entry<UUID, String> entry : kaguneTypes.entrySet()) {
            kaguneTag.putString(entry.getKey().toString(), entry.getValue());
        }
        tag.put("kaguneTypes", kaguneTag);

        CompoundTag rcTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : rcCells.entrySet()) {
            rcTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("rcCells", rcTag);

        return tag;
    }

    public boolean isGhoul(UUID playerId) {
        // Players with no entry count as human.
        return roles.getOrDefault(playerId, false);
    }

    public boolean hasRole(UUID playerId) {
        return roles.containsKey(playerId);
    }

    /**
     * Eye variant: 0 = rare variant (1% chance), 1 = normal, -1 = no variant (human).
     */
    public int getEyeVariant(UUID playerId) {
        // A ghoul who rolled 0 returns 0. A human or unknown player has no entry and returns -1.
        return eyeVariants.getOrDefault(playerId, -1);
    }

    public String getKaguneType(UUID playerId) {
        // Returns null for humans and unknown players, never an empty string.
        return kaguneTypes.get(playerId);
    }

    /**
     * An unresolved name leaves any existing type in place yet still marks the data dirty.
     * Resolved names are stored in canonical form.
     */
    public void setKaguneType(UUID playerId, String typeName) {
        KaguneType type = KaguneType.fromName(typeName);
        if (type != null) {
            kaguneTypes.put(playerId, type.getName());
        }
        setDirty();
    }

    public int getRcCells(UUID playerId) {
        return rcCells.getOrDefault(playerId, 0);
    }

    public int setRcCells(UUID playerId, int amount) {
        // For example, an amount of -5 stores 0 and returns 0.
        int clamped = Math.max(0, amount);
        rcCells.put(playerId, clamped);
        setDirty();
        return clamped;
    }

    public int addRcCells(UUID playerId, int amount) {
        // A negative amount subtracts with a floor of 0: a count of 10 plus -15 becomes 0.
        return setRcCells(playerId, getRcCells(playerId) + amount);
    }

    /**
     * Making an existing ghoul a ghoul again keeps their eye, type and RC through putIfAbsent.
     * Making them human deletes all three.
     */
    public void setRole(UUID playerId, boolean isGhoul) {
        roles.put(playerId, isGhoul);
        if (isGhoul) {
            eyeVariants.putIfAbsent(playerId, ThreadLocalRandom.current().nextInt(100) < 1 ? 0 : 1);
            kaguneTypes.putIfAbsent(playerId, randomKaguneTypeName());
            rcCells.putIfAbsent(playerId, 0);
        } else {
            eyeVariants.remove(playerId);
            kaguneTypes.remove(playerId);
            rcCells.remove(playerId);
        }
        setDirty();
    }

    /**
     * A coin flip that, unlike setRole, overwrites all existing data and re-rolls eye and type,
     * resetting RC to 0. Returns the rolled status.
     */
    public boolean assignRandomRole(UUID playerId) {
        boolean ghoul = ThreadLocalRandom.current().nextBoolean();
        roles.put(playerId, ghoul);
        if (ghoul) {
            eyeVariants.put(playerId, ThreadLocalRandom.current().nextInt(100) < 1 ? 0 : 1);
            kaguneTypes.put(playerId, randomKaguneTypeName());
            rcCells.put(playerId, 0);
        } else {
            eyeVariants.remove(playerId);
            kaguneTypes.remove(playerId);
            rcCells.remove(playerId);
        }
        setDirty();
        return ghoul;
    }

    // Picks one of the two Kagune types with equal chance.
    private static String randomKaguneTypeName() {
        return ThreadLocalRandom.current().nextBoolean()
            ? KaguneType.KANEKI4.getName() : KaguneType.KAGUNE2.getName();
    }

    public static GhoulRoleManager get(MinecraftServer server) {
        // Loads the data from the overworld storage or creates it through TYPE, so callers on the
        // same server share one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public static boolean isGhoul(ServerPlayer player) {
        // Shortcut that resolves the manager from the player's server.
        return get(player.level().getServer()).isGhoul(player.getUUID());
    }
}
