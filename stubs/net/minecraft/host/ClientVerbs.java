// Stand-in host: the local client's verbs (press, key, camera, show).
package net.minecraft.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;

import name.modid.combat.CombatStunClient;
import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.role.GhoulRoleClient;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public final class ClientVerbs {
    private static final List<String> MOD_KEYS =
            List.of("toggle_kagune", "kagune_ability_1", "kagune_ability_2", "kagune_ability_3");

    /** Handles a client verb; false when the verb is not one of them. */
    public boolean handle(String verb, String[] args) {
        switch (verb) {
            case "press" -> press(args);
            case "key" -> key(args);
            case "camera" -> camera(args);
            case "show" -> show(args);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static Minecraft joinedClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) throw new IllegalArgumentException("the local client is not in a world");
        return mc;
    }

    /** One click of a key mapping, consumed on the client's next tick. */
    private void press(String[] args) {
        if (args.length != 1) throw new IllegalArgumentException("usage: press toggle_kagune|kagune_ability_1|kagune_ability_2|kagune_ability_3|attack");
        Minecraft mc = joinedClient();
        KeyMapping mapping;
        if (args[0].equals("attack")) {
            mapping = mc.options.keyAttack;
        } else if (MOD_KEYS.contains(args[0])) {
            mapping = registered(mc, "key.ghoulcraft." + args[0]);
        } else {
            throw new IllegalArgumentException("unknown key " + args[0]);
        }
        mapping.click();
    }

    private static KeyMapping registered(Minecraft mc, String name) {
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.getName().equals(name)) return mapping;
        }
        throw new IllegalArgumentException("no key mapping " + name + " is registered");
    }

    /** Holds or lets go of a movement key. */
    private void key(String[] args) {
        if (args.length != 2 || !(args[1].equals("down") || args[1].equals("up"))) {
            throw new IllegalArgumentException("usage: key shift|forward|jump down|up");
        }
        Minecraft mc = joinedClient();
        KeyMapping mapping = switch (args[0]) {
            case "shift" -> mc.options.keyShift;
            case "forward" -> mc.options.keyUp;
            case "jump" -> mc.options.keyJump;
            default -> throw new IllegalArgumentException("unknown key " + args[0]);
        };
        boolean down = args[1].equals("down");
        mapping.setDown(down);
        if (mapping.type() == InputConstants.Type.KEYSYM) mc.getWindow().setKeyDown(mapping.keyCode(), down);
    }

    private void camera(String[] args) {
        if (args.length != 1) throw new IllegalArgumentException("usage: camera first|back|front");
        CameraType type = switch (args[0]) {
            case "first" -> CameraType.FIRST_PERSON;
            case "back" -> CameraType.THIRD_PERSON_BACK;
            case "front" -> CameraType.THIRD_PERSON_FRONT;
            default -> throw new IllegalArgumentException("unknown camera " + args[0]);
        };
        Minecraft.getInstance().options.setCameraType(type);
    }

    /** Prints the local client's view after the last frame, then its caches. */
    private void show(String[] args) {
        if (args.length != 0) throw new IllegalArgumentException("usage: show");
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            Host.print("client: not in a world");
        } else if (!mc.gameRenderer.hasFrame()) {
            Host.print("client: no frame yet");
        } else {
            showView(mc, player);
        }
        showCaches(mc);
    }

    private static void showView(Minecraft mc, LocalPlayer player) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 pos = camera.position();
        Host.print("camera " + mc.options.getCameraType() + " at " + Host.num2(pos.x) + " " + Host.num2(pos.y) + " " + Host.num2(pos.z)
                + " yaw " + Host.num2(camera.yRot()) + " pitch " + Host.num2(camera.xRot()));
        Vec2 move = player.input.getMoveVector();
        Input keys = player.input.keyPresses;
        List<String> held = new ArrayList<>();
        if (keys.forward()) held.add("forward");
        if (keys.backward()) held.add("backward");
        if (keys.left()) held.add("left");
        if (keys.right()) held.add("right");
        if (keys.jump()) held.add("jump");
        if (keys.shift()) held.add("shift");
        if (keys.sprint()) held.add("sprint");
        Host.print(String.format(Locale.ROOT, "input move %.2f %.2f keys %s",
                move.x, move.y, held.isEmpty() ? "none" : String.join(",", held)));
        Vec3 velocity = player.getDeltaMovement();
        String health = player.displayedHealth < 0 ? "health -" : String.format(Locale.ROOT,
                "health %.2f food %d saturation %.2f", player.displayedHealth, player.displayedFood,
                player.displayedSaturation);
        Host.print("local " + player.getName().getString() + " " + health + " velocity " + Host.num2(velocity.x) + " "
                + Host.num2(velocity.y) + " " + Host.num2(velocity.z));
        List<String> hud = mc.gameRenderer.hudLines();
        if (hud.isEmpty()) Host.print("hud none");
        for (String line : hud) Host.print("hud " + line);
        for (String line : mc.gameRenderer.playerLines()) Host.print(line);
        List<String> firstPerson = mc.gameRenderer.firstPersonLines();
        if (firstPerson.isEmpty()) Host.print("first person none");
        for (String line : firstPerson) Host.print("first person " + line);
    }

    private static void showCaches(Minecraft mc) {
        long now = mc.level != null ? mc.level.getGameTime() : 0L;
        Host.print(String.format(Locale.ROOT, "cache role %s rc %d ability ready %d %d %d stunned %s",
                GhoulRoleClient.isGhoul() ? "ghoul" : "human", GhoulRoleClient.getRcCells(),
                GhoulRoleClient.getAbilityReadyTick(0), GhoulRoleClient.getAbilityReadyTick(1),
                GhoulRoleClient.getAbilityReadyTick(2), CombatStunClient.isStunned(now) ? "yes" : "no"));
        for (Map.Entry<UUID, String> seen : mc.seenPlayers.entrySet()) {
            UUID uuid = seen.getKey();
            int eye = GhoulRoleClient.getEyeVariant(uuid);
            KaguneType type = GhoulRoleClient.getKaguneType(uuid);
            KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(uuid);
            UUID attacker = KaguneAnimatable.getGrabAttacker(uuid);
            Host.print(String.format(Locale.ROOT, "cache %s eye %s type %s kagune %s animatable %s grabbed %s",
                    seen.getValue(), eye < 0 ? "-" : Integer.toString(eye), type == null ? "-" : type.name(),
                    KaguneManager.getState(uuid), animatable == null ? "-" : animatable.getState(),
                    attacker == null ? "-" : "by " + mc.seenPlayers.getOrDefault(attacker, attacker.toString())));
        }
    }
}
