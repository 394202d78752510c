/*
 * Draws a scaled status panel in the bottom-left corner for ghoul players, showing RC cells,
 * rating, kagune type coloured by rarity, kagune state and one cooldown row per ability. `render`
 * is added as the last HUD element and runs every frame. It reads the level time, the player's
 * kagune type (falling back to KANEKI4) and RC, then asks `shouldRenderStatus` whether the display
 * timer is still running. Static fields carry that timer across frames, so the panel stays up for
 * 300 ticks after it is revealed and then hides itself. `resetDisplayTimer` wipes the timer
 * whenever there is no player or level, or the player is not a ghoul.
 */
package name.modid.hud;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.UUID;

import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.role.GhoulProgression;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * RC counter + kagune ability cooldown HUD overlay.
 *
 * Reads all state from {@link GhoulRoleClient}.
 *
 * Layout (bottom-left corner):
 *   GHOULCRAFT
 *   RC: 2450 / 5000
 *   Rating: A
 *   Kagune: Kaneki Rinkaku [Rarity]
 *   [X] Kagune: READY
 *   [C] Ability: READY
 *   [V] Ability: 3.2s
 *   [B] Ability: LOCKED 5000 RC
 */
public final class GhoulHud {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("ghoulcraft", "status_hud");
    /** Ability key labels indexed same as GhoulRoleClient.getAbilityReadyTick. */
    private static final String[] KEYS = {"C", "V", "B"};
    /** Scale applied to the whole HUD panel. */
    private static final float HUD_SCALE = 0.75F;
    /** Distance of the panel from the left and bottom screen edges, in GUI pixels. */
    private static final int EDGE_MARGIN = 7;
    /** How long the panel stays visible after it is revealed. */
    static final long DISPLAY_DURATION_TICKS = 300L;
    /**
     * The level is compared by reference, so a new level object counts as a new context even when
     * its game time continues.
     */
    private static Object displayedLevel;
    private static UUID displayedPlayer;
    private static KaguneType displayedType;
    private static int displayedUnlockMask;
    private static long hideAtTick;
    /**
     * Starting at Long.MIN_VALUE means no real tick can look like time running backwards before
     * the first observation.
     */
    private static long lastObservedTick = Long.MIN_VALUE;
    /**
     * Holds the shift state from the previous frame so only a fresh press extends the timer;
     * holding shift down does not keep the panel open.
     */
    private static boolean revealKeyWasDown;

    private GhoulHud() {}

    public static void register() {
        HudElementRegistry.addLast(ID, GhoulHud::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null || !GhoulRoleClient.isGhoul()) {
            resetDisplayTimer();
            return;
        }

        long currentTick = client.level.getGameTime();
        KaguneType type = GhoulRoleClient.getKaguneType(client.player.getUUID());
        if (type == null)
            type = KaguneType.KANEKI4;
        int rc = GhoulRoleClient.getRcCells();
        boolean revealKeyDown = InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
        if (!shouldRenderStatus(client.level, client.player.getUUID(), type, rc, currentTick, revealKeyDown))
            return;

        int next = GhoulProgression.nextMilestone(rc);
        // Covers the 55 pixels of offsets from the title to the first ability row, 10 per extra
        // ability row, and 9 for the last row's text; with three abilities that is 55 + 20 + 9 =
        // 84.
        int logicalHeight = 55 + Math.max(0, type.abilityCount - 1) * 10 + 9;
        // Margins are divided by the scale because drawing happens after scale(0.75). For example,
        // 7 / 0.75 ≈ 9.33 rounds to 9, and on a 240-pixel-high GUI y is round(233 / 0.75) - 84 =
        // 311 - 84 = 227.
        int x = Math.round(EDGE_MARGIN / HUD_SCALE);
        int y = Math.round((graphics.guiHeight() - EDGE_MARGIN) / HUD_SCALE) - logicalHeight;

        graphics.pose().pushMatrix();
        graphics.pose().scale(HUD_SCALE, HUD_SCALE);

        draw(graphics, "GHOULCRAFT", x, y, 0xFFFF5555);
        y += 12;

        // At 65000 RC or more, "(MAX)" is shown instead of the next milestone.
        draw(graphics, "RC: " + rc + (rc < 65000 ? " / " + next
                : " (MAX)"), x, y, 0xFFFFFFFF);
        y += 10;

        draw(graphics, "Rating: " + GhoulProgression.ratingFor(rc), x, y, 0xFFFFAA00);
        y += 10;

        int kaguneColor = rarityColor(type);
        draw(graphics, "Kagune: " + type.getDisplayName() + " [" + type.getRarity().getDisplayName() + "]", x, y,
                kaguneColor);
        y += 10;

        String kaguneStatus;
        int kagStatusColor;
        if (!GhoulProgression.isKaguneUnlocked(rc)) {
            kaguneStatus = "LOCKED " + rc + "/" + GhoulProgression.KAGUNE_UNLOCK_RC;
            kagStatusColor = 0xFF777777;
        } else if (KaguneManager.isKaguneActive(client.player.getUUID())) {
            kaguneStatus = "ACTIVE";
            kagStatusColor = 0xFF55FF55;
        } else {
            kaguneStatus = "READY";
            kagStatusColor = 0xFFFFFFFF;
        }
        draw(graphics, "[X] Kagune: " + kaguneStatus, x, y, kagStatusColor);
        y += 13;

        for (int i = 0; i < type.abilityCount; i++) {
            AbilityStatus status = abilityStatus(type, i, rc, GhoulRoleClient.getAbilityReadyTick(i), currentTick);
            draw(graphics, status.text(), x, y, status.color());
            y += 10;
        }

        graphics.pose().popMatrix();
    }

    static boolean shouldRenderStatus(Object levelIdentity, UUID playerId, KaguneType type, int rc,
            long currentTick, boolean revealKeyDown) {
        // A change of level or player, or game time dropping below the last observed tick,
        // restarts the display as a new context.
        boolean newContext = displayedLevel != levelIdentity || !playerId.equals(displayedPlayer)
                || currentTick < lastObservedTick;
        int unlockMask = unlockMask(type, rc);
        boolean revealPressed = revealKeyDown && !revealKeyWasDown;
        if (newContext) {
            displayedLevel = levelIdentity;
            displayedPlayer = playerId;
            hideAtTick = displayUntil(currentTick);
        } else if (revealPressed || displayedType != type || (unlockMask & ~displayedUnlockMask) != 0) {
            hideAtTick = displayUntil(currentTick);
        }
        displayedType = type;
        displayedUnlockMask = unlockMask;
        lastObservedTick = currentTick;
        revealKeyWasDown = revealKeyDown;
        // The type, mask, tick and key state are stored every call, so the next call compares
        // against this frame.
        return currentTick < hideAtTick;
    }

    private static long displayUntil(long currentTick) {
        // Clamps instead of adding, since adding 300 to a tick near Long.MAX_VALUE would overflow
        // to a negative value and hide the panel at once.
        return currentTick > Long.MAX_VALUE - DISPLAY_DURATION_TICKS
                ? Long.MAX_VALUE
                : currentTick + DISPLAY_DURATION_TICKS;
    }

    private static int unlockMask(KaguneType type, int rc) {
        if (type == null)
            return 0;
        // Bit 0 marks the kagune and bit i+1 marks ability i; for example, a kagune with only
        // ability 1 unlocked gives 0b101 = 5.
        int mask = GhoulProgression.isKaguneUnlocked(rc) ? 1 : 0;
        for (int i = 0; i < type.abilityCount; i++)
            if (GhoulProgression.isAbilityUnlocked(type, i, rc))
                mask |= 1 << (i + 1);
        return mask;
    }

    /** Cooldown is shown only for unlocked abilities. */
    static AbilityStatus abilityStatus(KaguneType type, int abilityIndex, int rc, long readyTick,
            long currentTick) {
        boolean unlocked = GhoulProgression.isAbilityUnlocked(type, abilityIndex, rc);
        String state;
        int color;
        if (!unlocked) {
            state = "LOCKED " + type.abilityRequiredRc[abilityIndex] + " RC";
            color = 0xFF777777;
        } else {
            // The remaining ticks become seconds at 20 ticks per second, so 64 ticks shows "3.2s".
            // Locale.ROOT keeps the decimal point a dot.
            long remaining = readyTick - currentTick;
            if (remaining > 0) {
                state = String.format(Locale.ROOT, "%.1fs", remaining / 20.0D);
                color = 0xFFFF5555;
            } else {
                state = "READY";
                color = 0xFF55FF55;
            }
        }

        // KEYS has three entries, so any abilityIndex of 3 or more throws here.
        return new AbilityStatus("[" + KEYS[abilityIndex] + "] " + type.getAbilityDisplayName(abilityIndex) + ": "
                + state, color);
    }

    record AbilityStatus(String text, int color) {}

    /**
     * Clearing displayedLevel makes the next ghoul frame a new context, which reveals the panel
     * again for a full 300 ticks.
     */
    static void resetDisplayTimer() {
        displayedLevel = null;
        displayedPlayer = null;
        displayedType = null;
        displayedUnlockMask = 0;
        hideAtTick = 0L;
        lastObservedTick = Long.MIN_VALUE;
        revealKeyWasDown = false;
    }

    private static void draw(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        graphics.text(Minecraft.getInstance().font, Component.literal(text), x, y, color, true);
    }

    private static int rarityColor(KaguneType type) {
        // Rarities not listed fall through to white.
        return switch (type.getRarity()) {
        case RARE -> 0xFF5555FF;
        case EPIC -> 0xFFAA55FF;
        case MYTHIC -> 0xFFFF55FF;
        case LEGENDARY -> 0xFFFFAA00;
        default -> 0xFFFFFFFF;
        };
    }
}
