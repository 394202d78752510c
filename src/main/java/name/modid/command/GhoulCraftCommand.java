/*
 * Registers the /ghoulcraft command tree, gated behind gamemaster permission, for switching a
 * player between ghoul and human, assigning a Kagune type and reading or changing RC cells. Each
 * handler updates the server's GhoulRoleManager data and then pushes sync packets so clients
 * match. Role and form changes first call forceKaguneOff, which releases any held slash-grab
 * target, removes the player from the attack handler, deactivates the form and tells every online
 * client it is off. Handlers return 1 on success and 0 on failure, except the rc handlers, which
 * return the RC value.
 */
package name.modid.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.UUID;

import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;
import name.modid.network.SlashGrabS2CPayload;
import name.modid.role.GhoulProgression;
import name.modid.role.GhoulRoleEvents;
import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Тест-команды GhoulCraft:
 *   /ghoulcraft ghoul <player>    — выдать роль Гуля
 *   /ghoulcraft human <player>    — снять роль (вернуть в человека)
 *   /ghoulcraft kagune set <player> kanekiv2    — назначить тип Кагуне
 *
 * Все команды требуют уровень OP 2+ (gamemaster).
 */
public final class GhoulCraftCommand {

    /** Suggests all Kagune type names. */
    private static final SuggestionProvider<CommandSourceStack> KAGUNE_SUGGESTIONS =
        (context, builder) -> {
            // Offers every KaguneType name. The suggestion does not restrict input; setKagune
            // still validates through fromName.
            for (KaguneType type : KaguneType.values()) {
                builder.suggest(type.getName());
            }
            return builder.buildFuture();
        };

    private GhoulCraftCommand() {
    }

    public static void register() {
        // The callback ignores the registration environment, so the tree is added in every
        // environment the event fires for.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand inherits it. Under
        // rc, set refuses negative amounts at parse time via integer(0), while add accepts any
        // int, including negatives.
        dispatcher.register(Commands.literal("ghoulcraft")
            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

            // /ghoulcraft ghoul <player>
            .then(Commands.literal("ghoul")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> setRole(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player"), true)))
            )

            // /ghoulcraft human <player>
            .then(Commands.literal("human")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> setRole(ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player"), false)))
            )

            // /ghoulcraft role set <player> <ghoul|human>
            .then(Commands.literal("role")
                .then(Commands.literal("set")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("role", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                builder.suggest("ghoul");
                                builder.suggest("human");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String role = StringArgumentType.getString(ctx, "role");
                                // Only the word ghoul, in any letter case, sets the ghoul role;
                                // any other word sets human.
                                boolean ghoul = role.equalsIgnoreCase("ghoul");
                                return setRole(ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player"), ghoul);
                            }))))
            )

            .then(Commands.literal("kagune")
                .then(Commands.literal("set")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("kaguneName", StringArgumentType.word())
                            .suggests(KAGUNE_SUGGESTIONS)
                            .executes(ctx -> {
                                // The form is assigned only after the checks in setKagune pass.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                String kaguneName = StringArgumentType.getString(ctx, "kaguneName");
                                return setKagune(ctx.getSource(), target, kaguneName);
                            }))))
                // /ghoulcraft kagune remove <player>  — вернуть игрока в человека
                .then(Commands.literal("remove")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> setRole(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"), false)))
                )
            )

            // /ghoulcraft rc get|set|add <player> ...
            .then(Commands.literal("rc")
                .then(Commands.literal("get")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> getRc(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("set")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                            .executes(ctx -> setRc(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "amount"),
                                false)))))
                .then(Commands.literal("add")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                            .executes(ctx -> setRc(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "amount"),
                                true))))))
        );
    }

    private static int setRole(CommandSourceStack source, ServerPlayer target, boolean ghoul) {
        UUID uuid = target.getUUID();

        // Always switch form off before changing role.
        forceKaguneOff(source, uuid);

        // The role is stored before syncing, so syncPlayerState sends the new role.
        GhoulRoleManager manager = GhoulRoleManager.get(source.getServer());
        manager.setRole(uuid, ghoul);
        if (!ghoul) {
            // Kagune cooldowns are cleared only when demoting to human; a player made a ghoul
            // keeps any existing cooldowns.
            KaguneManager.clearCooldowns(uuid);
        }
        GhoulRoleEvents.syncPlayerState(target);

        if (!ghoul) {
            // On demotion, every online viewer receives an eye sync with -1 and a type sync with
            // an empty string for the target's UUID. Viewers other than the target get the update
            // too, not just the target.
            for (ServerPlayer viewer : source.getServer().getPlayerList().getPlayers()) {
                ServerPlayNetworking.send(viewer, new GhoulEyeSyncS2CPayload(uuid, -1));
                ServerPlayNetworking.send(viewer, new KaguneTypeSyncS2CPayload(uuid, ""));
            }
        }

        // Passing true also broadcasts the result to other operators.
        source.sendSuccess(() -> Component.literal(
            "Set " + target.getName().getString() + " to " + (ghoul ? "Ghoul" : "Human")
        ), true);
        return 1;
    }

    private static int setKagune(CommandSourceStack source, ServerPlayer target, String kaguneName) {
        // fromName returns null for any name it does not recognize, which ends the command with
        // result 0 before any state changes.
        KaguneType type = KaguneType.fromName(kaguneName);
        if (type == null) {
            source.sendFailure(Component.literal(
                "Unknown Kagune. Valid types: kanekiv2, yamoriv1"
            ));
            return 0;
        }

        GhoulRoleManager manager = GhoulRoleManager.get(source.getServer());
        // The ghoul check runs before forceKaguneOff, so a refused command leaves an active form
        // untouched.
        if (!manager.isGhoul(target.getUUID())) {
            source.sendFailure(Component.literal(
                "That player is not a ghoul. Use /ghoulcraft ghoul <player> first."
            ));
            return 0;
        }

        // Always switch form off before changing the assigned form.
        forceKaguneOff(source, target.getUUID());
        // The canonical name from the enum is stored rather than the raw argument.
        manager.setKaguneType(target.getUUID(), type.getName());
        GhoulRoleEvents.syncPlayerState(target);

        source.sendSuccess(() -> Component.literal(
            "Set " + target.getName().getString() + " to " + type.getDisplayName()
                + " (" + type.getRarity().getDisplayName() + ")"
        ), true);
        return 1;
    }

    private static int getRc(CommandSourceStack source, ServerPlayer target) {
        // The RC count doubles as the command result, so a player with 0 RC gives result 0.
        int rc = GhoulRoleManager.get(source.getServer()).getRcCells(target.getUUID());
        source.sendSuccess(() -> Component.literal(
            target.getName().getString() + ": " + rc + " RC (" + GhoulProgression.ratingFor(rc) + ")"
        ), false);
        return rc;
    }

    private static int setRc(CommandSourceStack source, ServerPlayer target, int amount, boolean add) {
        GhoulRoleManager manager = GhoulRoleManager.get(source.getServer());
        // The message and result use the value returned by the manager, not the raw amount
        // argument.
        int value = add
            ? manager.addRcCells(target.getUUID(), amount)
            : manager.setRcCells(target.getUUID(), amount);
        // Only progress is synced here; role and Kagune state are unchanged, so the full
        // syncPlayerState is not needed.
        GhoulRoleEvents.syncProgress(target);
        source.sendSuccess(() -> Component.literal(
            "Set " + target.getName().getString() + " to " + value + " RC ("
                + GhoulProgression.ratingFor(value) + ")"
        ), true);
        return value;
    }

    private static void forceKaguneOff(CommandSourceStack source, UUID uuid) {
        // Does nothing when the form is already off, so no packets are sent for inactive players.
        if (!KaguneManager.isKaguneActive(uuid)) {
            return;
        }

        // A non-null result is the UUID of the entity being held by a slash. Every online client
        // is told to drop that grab before the form goes away.
        UUID releasedTarget = KaguneManager.forceReleaseSlash(uuid);
        if (releasedTarget != null) {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                ServerPlayNetworking.send(player, new SlashGrabS2CPayload(releasedTarget, false));
            }
        }
        // The player is removed from the attack handler before deactivation, and the current
        // server tick is passed to forceDeactivate.
        KaguneAttackHandler.removePlayer(uuid);
        KaguneManager.forceDeactivate(uuid, source.getServer().getTickCount());

        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            // The off toggle with an empty string goes to every online player, not just the owner,
            // so all clients stop showing the form.
            ServerPlayNetworking.send(player, new KaguneToggleS2CPayload(uuid, false, ""));
        }
    }
}
