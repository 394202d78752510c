// Stand-in host: the server-side host verbs (run tab send creative pos spawn unload load hit kill respawn eat status).
package net.minecraft.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import name.modid.kagune.KaguneManager;
import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class ServerVerbs {
    private final MinecraftServer server;
    /** Entities whose chunk is unloaded: saved and out of the level until it loads again. */
    private final Map<String, Entity> unloaded = new HashMap<>();

    public ServerVerbs(MinecraftServer server) {
        this.server = server;
    }

    /** The words are joined with single spaces; use handle(verb, rest) to keep a trailing space for tab. */
    /** rest is the raw text after the verb; run and tab pass the text after NAME on unchanged. */
    public boolean handle(String verb, String rest) {
        String[] args = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        switch (verb) {
            case "run" -> run(rest);
            case "tab" -> tab(rest);
            case "send" -> send(args);
            case "creative" -> creative();
            case "pos" -> pos(args);
            case "spawn" -> spawn(args);
            case "unload" -> unload(args);
            case "load" -> load(args);
            case "hit" -> hit(args);
            case "kill" -> entity(arg(args, 0, "kill NAME"))
                .hurt(new DamageSource(DamageTypes.GENERIC_KILL, null, null), Float.MAX_VALUE);
            case "respawn" -> respawn(args);
            case "eat" -> eat(args);
            case "status" -> status(entity(arg(args, 0, "status NAME")));
            default -> {
                return false;
            }
        }
        return true;
    }

    private void run(String rest) {
        String[] nameAndText = nameAndText(rest, "run NAME COMMAND...");
        ServerPlayer player = player(nameAndText[0]);
        CommandSourceStack source = new CommandSourceStack(server, player, server.permissionLevel(player));
        try {
            Host.print("result " + server.getDispatcher().execute(nameAndText[1], source));
        } catch (CommandSyntaxException e) {
            Host.print("error " + e.getMessage());
        }
    }

    private void tab(String rest) {
        String[] nameAndText = nameAndText(rest, "tab NAME TEXT...");
        ServerPlayer player = player(nameAndText[0]);
        CommandSourceStack source = new CommandSourceStack(server, player, server.permissionLevel(player));
        var completions = server.getDispatcher().complete(nameAndText[1], source);
        Host.print("completions: " + String.join(", ", completions));
    }

    /** The client of a remote player, which is not run here, sends a payload whose fields are the given ints. */
    private void send(String[] args) {
        if (args.length < 2) {
            throw new IllegalArgumentException("usage: send NAME PAYLOAD_ID [INT...]");
        }
        ServerPlayer player = player(args[0]);
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
            PayloadTypeRegistry.serverboundPlay().codecFor(new CustomPacketPayload.Type<>(Identifier.parse(args[1])));
        if (codec == null) {
            throw new IllegalArgumentException("no serverbound payload " + args[1]);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        for (int i = 2; i < args.length; i++) {
            buf.writeInt((int) number(args[i]));
        }
        ServerPlayNetworking.receive(player, codec.decode(buf));
    }

    private void creative() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            List<String> ids = new ArrayList<>();
            for (Item item : tab.displayItems()) {
                ids.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
            }
            Host.print("tab " + tab.getDisplayName().getString() + ": " + String.join(", ", ids));
        }
    }

    private void pos(String[] args) {
        if (args.length != 4 && args.length != 5) {
            throw new IllegalArgumentException("usage: pos NAME X Y Z [YAW]");
        }
        Entity entity = entity(args[0]);
        entity.teleportTo(number(args[1]), number(args[2]), number(args[3]));
        if (args.length == 5) {
            float yaw = (float) number(args[4]);
            entity.setYRot(yaw);
            entity.setYHeadRot(yaw);
            if (entity instanceof LivingEntity living) {
                living.yBodyRot = yaw;
            }
        }
    }

    private void spawn(String[] args) {
        if (args.length != 5) {
            throw new IllegalArgumentException("usage: spawn villager|zombie NAME X Y Z");
        }
        String name = args[1];
        if (find(name) != null) {
            throw new IllegalArgumentException("an entity named " + name + " already exists");
        }
        ServerLevel level = server.overworld();
        // A name-based UUID, so a given name always gets the same one, whereas Minecraft gives
        // spawned entities random UUIDs.
        UUID uuid = UUID.nameUUIDFromBytes(("Entity:" + name).getBytes(StandardCharsets.UTF_8));
        Mob mob = switch (args[0]) {
            case "villager" -> new Villager(level, uuid, name);
            case "zombie" -> new Mob(level, uuid, name);
            default -> throw new IllegalArgumentException("unknown kind " + args[0] + " (villager|zombie)");
        };
        mob.setPos(number(args[2]), number(args[3]), number(args[4]));
        mob.setOldPosAndRot();
        level.entities().add(mob);
    }

    private void unload(String[] args) {
        Entity entity = entity(arg(args, 0, "unload NAME"));
        if (entity instanceof ServerPlayer) {
            throw new IllegalArgumentException("a player keeps its chunk loaded");
        }
        server.overworld().entities().remove(entity);
        unloaded.put(args[0], entity);
    }

    private void load(String[] args) {
        Entity entity = unloaded.remove(arg(args, 0, "load NAME"));
        if (entity == null) {
            throw new IllegalArgumentException(args[0] + " is not unloaded");
        }
        server.overworld().entities().add(entity);
    }

    private void hit(String[] args) {
        if (args.length != 3) {
            throw new IllegalArgumentException("usage: hit ATTACKER TARGET fist|sword|arrow|trident|mace|mob");
        }
        Entity attacker = entity(args[0]);
        Entity target = entity(args[1]);
        DamageSource source = switch (args[2]) {
            case "fist" -> new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, ItemStack.EMPTY);
            case "sword" -> new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, new ItemStack(Items.IRON_SWORD));
            case "arrow" -> new DamageSource(DamageTypes.ARROW, attacker, new ItemStack(Items.ARROW));
            case "trident" -> new DamageSource(DamageTypes.TRIDENT, attacker, new ItemStack(Items.TRIDENT));
            case "mace" -> new DamageSource(DamageTypes.MACE_SMASH, attacker, new ItemStack(Items.MACE));
            case "mob" -> new DamageSource(DamageTypes.MOB_ATTACK, attacker, ItemStack.EMPTY);
            default -> throw new IllegalArgumentException("unknown weapon " + args[2] + " (fist|sword|arrow|trident|mace|mob)");
        };
        target.hurt(source, 5.0f);
    }

    private void respawn(String[] args) {
        ServerPlayer player = player(arg(args, 0, "respawn NAME"));
        if (!player.isDeadOrDying()) {
            throw new IllegalArgumentException(args[0] + " is not dead");
        }
        server.getPlayerList().respawn(player);
    }

    private void eat(String[] args) {
        if (args.length != 2) {
            throw new IllegalArgumentException("usage: eat NAME ITEM");
        }
        if (!(entity(args[0]) instanceof LivingEntity living)) {
            throw new IllegalArgumentException(args[0] + " cannot eat");
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(args[1]));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + args[1]);
        }
        // Finishes the item at once, skipping the use time that eating takes in Minecraft.
        new ItemStack(item).finishUsingItem(living.level(), living);
    }

    private void status(Entity entity) {
        String prefix = "[status " + entity.getName().getString() + "] ";
        Vec3 velocity = entity.getDeltaMovement();
        if (entity instanceof LivingEntity living) {
            Host.print(prefix + "health " + Host.num(living.getHealth()) + "/" + Host.num(living.getMaxHealth())
                + " alive " + living.isAlive());
        }
        Host.print(prefix + "pos " + Host.num(entity.getX()) + " " + Host.num(entity.getY()) + " " + Host.num(entity.getZ())
            + " yaw " + Host.num(entity.getYRot()) + " velocity " + String.format(Locale.ROOT, "%.3f %.3f %.3f",
            velocity.x, velocity.y, velocity.z));
        if (entity instanceof LivingEntity living) {
            List<String> effects = new ArrayList<>();
            for (MobEffectInstance effect : living.getActiveEffects()) {
                effects.add(effect.getEffect().value() + " amplifier " + effect.getAmplifier() + " " + effect.getDuration() + "t");
            }
            Host.print(prefix + "effects " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        }
        if (entity instanceof Mob mob) {
            Host.print(prefix + "noAi " + mob.isNoAi() + ", navigation stopped " + mob.getNavigation().stopCount() + " times");
        }
        if (entity instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            GhoulRoleManager roles = GhoulRoleManager.get(server);
            String role = !roles.hasRole(id) ? "none" : roles.isGhoul(id) ? "ghoul" : "human";
            String kagune = roles.getKaguneType(id);
            Host.print(prefix + "food " + player.getFoodData().getFoodLevel()
                + " saturation " + Host.num(player.getFoodData().getSaturationLevel()));
            Host.print(prefix + "role " + role + " eye " + roles.getEyeVariant(id)
                + " kagune " + (kagune == null ? "none" : kagune) + " rc " + roles.getRcCells(id)
                + " state " + KaguneManager.getState(id) + " ready " + KaguneManager.getAbilityReadyTick(id, 0)
                + " " + KaguneManager.getAbilityReadyTick(id, 1) + " " + KaguneManager.getAbilityReadyTick(id, 2));
        }
    }

    private static String arg(String[] args, int index, String usage) {
        if (args.length != index + 1) {
            throw new IllegalArgumentException("usage: " + usage);
        }
        return args[index];
    }

    /** Splits "NAME text" at the first space after NAME; the text keeps its trailing spaces; a leading / is dropped. */
    private static String[] nameAndText(String rest, String usage) {
        String trimmed = rest.stripLeading();
        int space = trimmed.indexOf(' ');
        if (space <= 0) {
            throw new IllegalArgumentException("usage: " + usage);
        }
        String text = trimmed.substring(space + 1).stripLeading();
        return new String[] {trimmed.substring(0, space), text.startsWith("/") ? text.substring(1) : text};
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private ServerPlayer player(String name) {
        if (!(entity(name) instanceof ServerPlayer player)) {
            throw new IllegalArgumentException(name + " is not a player");
        }
        return player;
    }

    private Entity entity(String name) {
        Entity entity = find(name);
        if (entity == null) {
            throw new IllegalArgumentException("no entity named " + name);
        }
        return entity;
    }

    /** Players first, then the other entities of the overworld. */
    private Entity find(String name) {
        ServerPlayer player = server.getPlayerByName(name);
        if (player != null) {
            return player;
        }
        for (Entity entity : server.overworld().entities()) {
            if (entity.getName().getString().equals(name)) {
                return entity;
            }
        }
        return null;
    }
}
