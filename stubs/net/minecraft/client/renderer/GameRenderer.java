// Stand-in for Minecraft's GameRenderer: one frame (camera, players, level submits, HUD), recorded as text.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Records each frame as text lines instead of drawing it, and is called once from each client tick
 * rather than per real frame.
 */
public class GameRenderer {
    /**
     * Fixed GUI height; the real one follows the window size and GUI scale.
     */
    private static final int GUI_HEIGHT = 240;
    private static final Identifier PLAYER_TYPE = Identifier.fromNamespaceAndPath("minecraft", "player");
    /** The player animation layer `show` reports. */
    private static final Identifier ANIMATION_LAYER = Identifier.fromNamespaceAndPath("ghoulcraft", "kagune");

    private final Camera camera = new Camera();
    private AvatarRenderer<AbstractClientPlayer> avatarRenderer;
    private boolean rendered;
    private final List<String> hud = new ArrayList<>();
    private final List<String> players = new ArrayList<>();
    private final List<String> firstPerson = new ArrayList<>();

    public Camera getMainCamera() {
        return camera;
    }

    /** Host: draws one frame of the local client's view. */
    public void render(Minecraft mc) {
        hud.clear();
        players.clear();
        firstPerson.clear();
        DeltaTracker deltaTracker = mc.getDeltaTracker();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        camera.update(deltaTracker);
        Vec3 cam = camera.position();
        // This frustum only tests whether a point lies in front of the camera, not the real view
        // bounds.
        Frustum frustum = new Frustum(cam, camera.lookVector());
        AvatarRenderer<AbstractClientPlayer> renderer = avatarRenderer();
        for (AbstractClientPlayer player : new ArrayList<>(mc.level.players())) {
            String name = "player " + player.getName().getString() + ": ";
            if (player == camera.entity() && !camera.isDetached()) {
                players.add(name + "not drawn (first person)");
            } else if (!renderer.shouldRender(player, frustum, cam.x, cam.y, cam.z)) {
                players.add(name + "culled");
            } else {
                AvatarRenderState state = new AvatarRenderState();
                renderer.extractRenderState(player, state, partialTick);
                Vec3 offset = renderer.getRenderOffset(state);
                SubmitNodeCollector collector = new SubmitNodeCollector();
                PoseStack poseStack = new PoseStack();
                poseStack.translate(state.x - cam.x + offset.x, state.y - cam.y + offset.y, state.z - cam.z + offset.z);
                renderer.submit(state, poseStack, collector);
                players.add(name + String.format(Locale.ROOT, "drawn, render offset %.2f %.2f %.2f, body yaw %.2f",
                        offset.x, offset.y, offset.z, state.bodyRot));
                for (String line : collector.lines) players.add("  " + line);
            }
            players.add("  animation " + describeAnimation(player));
        }

        SubmitNodeCollector levelCollector = new SubmitNodeCollector();
        LevelRenderState levelState = new LevelRenderState();
        levelState.cameraRenderState.pos = cam;
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new Context(levelState, new PoseStack(), levelCollector));
        firstPerson.addAll(levelCollector.lines);

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_HEIGHT);
        for (HudElement element : HudElementRegistry.elements()) element.render(graphics, deltaTracker);
        hud.addAll(graphics.lines);
        rendered = true;
    }

    /** Host: forgets the last frame (the client left its world). */
    public void clear() {
        rendered = false;
        hud.clear();
        players.clear();
        firstPerson.clear();
    }

    /** Host: true once a frame was drawn since joining. */
    public boolean hasFrame() {
        return rendered;
    }

    /** Host: the HUD text of the last frame. */
    public List<String> hudLines() {
        return hud;
    }

    /** Host: per player, drawn or not, the models drawn, the offset and body yaw, the animation. */
    public List<String> playerLines() {
        return players;
    }

    /** Host: the models submitted through COLLECT_SUBMITS in the last frame. */
    public List<String> firstPersonLines() {
        return firstPerson;
    }

    /** Built on the first frame; mods add their layers through the registration callback. */
    @SuppressWarnings("unchecked")
    private AvatarRenderer<AbstractClientPlayer> avatarRenderer() {
        // Built lazily on the first frame, so layer callbacks fire then; the real game builds
        // renderers when resources load.
        if (avatarRenderer == null) {
            AvatarRenderer<AbstractClientPlayer> renderer = new AvatarRenderer<>();
            // Passes null for the renderer-provider context that Fabric supplies.
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(PLAYER_TYPE, renderer,
                    layer -> renderer.addLayer((RenderLayer<AvatarRenderState, PlayerModel>) layer), null);
            avatarRenderer = renderer;
        }
        return avatarRenderer;
    }

    private static String describeAnimation(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, ANIMATION_LAYER);
        return layer instanceof PlayerAnimationController controller ? controller.describe() : "none";
    }

    private record Context(LevelRenderState levelState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector)
            implements LevelRenderContext {
    }
}
