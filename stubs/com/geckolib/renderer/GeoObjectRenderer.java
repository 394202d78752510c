// Stand-in for GeckoLib's GeoObjectRenderer: only what GhoulCraft calls.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.host.Host;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * Draws nothing: a render pass runs the animatable's controllers and the mod's bone callback, then adds one line
 * describing the model to the collector.
 */
public class GeoObjectRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    /**
     * These caches are filled once per id and never cleared in this stub, whereas GeckoLib
     * rebuilds its model and animation caches on a resource reload.
     */
    private static final Map<Identifier, List<GeoBone>> BONES = new ConcurrentHashMap<>();
    private static final Map<Identifier, Map<String, Double>> CLIP_LENGTHS = new ConcurrentHashMap<>();
    /** Animation id -> clip -> bone -> {position x, y, z, rotation x, y, z}, for bones with constant channels. */
    private static final Map<Identifier, Map<String, Map<String, float[]>>> CLIP_POSES = new ConcurrentHashMap<>();

    private final GeoModel<T> model;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public void submit(T animatable, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int packedLight, float partialTick) {
        performRenderPass(animatable, null, poseStack, submitNodeCollector, new CameraRenderState(), packedLight,
                partialTick, (renderPassInfo, snapshots) -> {});
    }

    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {}

    public void performRenderPass(T animatable, O relatedObject, PoseStack poseStack, SubmitNodeCollector renderTasks,
                                  CameraRenderState cameraState, int packedLight, float partialTick,
                                  RenderPassInfo.BoneUpdater<R> boneUpdater) {
        var level = Minecraft.getInstance().level;
        double renderTime = (level == null ? 0 : level.getGameTime()) + partialTick;
        Identifier animationId = model.getAnimationResource(animatable);
        Map<String, Double> clipLengths = CLIP_LENGTHS.computeIfAbsent(animationId, GeoObjectRenderer::loadClipLengths);
        Map<String, Map<String, float[]>> clipPoses = CLIP_POSES.computeIfAbsent(animationId, GeoObjectRenderer::loadClipPoses);
        StringBuilder clips = new StringBuilder();
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getControllers()) {
            controller.process(renderTime, clipLengths);
            clips.append(" clip ").append(controller.getTimeline() == null ? "none"
                    : controller.getTimeline().animationName() + " t=" + Host.num2(controller.getCurrentTimelineTime()));
        }

        GeoRenderState renderState = new GeoRenderState() {};
        Identifier modelId = model.getModelResource(renderState);
        Identifier textureId = model.getTextureResource(renderState);
        // Only each bone's name, parent and pivot are kept here; GeckoLib's baked model also holds
        // the cubes, which this stub never reads.
        List<GeoBone> bones = BONES.computeIfAbsent(modelId, GeoObjectRenderer::loadBones);
        Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();
        for (GeoBone bone : bones) snapshots.put(bone.name(), new BoneSnapshot(bone));
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getControllers()) {
            if (controller.getTimeline() == null) continue;
            clipPoses.getOrDefault(controller.getTimeline().animationName(), Map.of()).forEach((name, pose) -> {
                BoneSnapshot snapshot = snapshots.get(name);
                if (snapshot == null) return;
                snapshot.setTranslation(pose[0], pose[1], pose[2]);
                snapshot.setRotation((float) Math.toRadians(pose[3]), (float) Math.toRadians(pose[4]), (float) Math.toRadians(pose[5]));
            });
        }

        RenderPassInfo<R> renderPassInfo = new RenderPassInfo<>();
        adjustRenderPose(renderPassInfo);
        boneUpdater.run(renderPassInfo, new BoneSnapshots(snapshots));

        List<String> drawn = new ArrayList<>();
        for (GeoBone bone : bones) {
            if (!snapshots.get(bone.name()).isRenderSkipped() && !underHiddenParent(bone, snapshots)) drawn.add(bone.name());
        }

        Vector3f at = poseStack.pose().getTranslation(new Vector3f());
        renderTasks.add("model " + modelId + " texture " + textureId + clips + " bones " + drawn
                + " at (" + Host.num2(at.x) + ", " + Host.num2(at.y) + ", " + Host.num2(at.z) + ")");
    }

    /** skipRender hides one bone; skipChildrenRender on any ancestor hides it too. */
    private static boolean underHiddenParent(GeoBone bone, Map<String, BoneSnapshot> snapshots) {
        for (String parent = bone.parent(); parent != null; ) {
            BoneSnapshot snapshot = snapshots.get(parent);
            if (snapshot == null) return false;
            if (snapshot.areChildrenSkipped()) return true;
            parent = snapshot.getBone().parent();
        }
        return false;
    }


    /** assets/ns/geckolib/models/path.geo.json: every bone of the first geometry, in file order. */
    private static List<GeoBone> loadBones(Identifier id) {
        List<GeoBone> bones = new ArrayList<>();
        JsonObject root = readAsset(id, "models", ".geo.json");
        if (root == null) return bones;
        JsonArray boneArray = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
        if (boneArray == null) return bones;
        for (JsonElement element : boneArray) {
            JsonObject bone = element.getAsJsonObject();
            JsonArray pivot = bone.getAsJsonArray("pivot");
            bones.add(new GeoBone(bone.get("name").getAsString(),
                    bone.has("parent") ? bone.get("parent").getAsString() : null,
                    pivot == null ? 0 : pivot.get(0).getAsFloat(),
                    pivot == null ? 0 : pivot.get(1).getAsFloat(),
                    pivot == null ? 0 : pivot.get(2).getAsFloat()));
        }
        return bones;
    }

    /** assets/ns/geckolib/animations/path.animation.json: clip name -> animation_length in seconds. */
    private static Map<String, Double> loadClipLengths(Identifier id) {
        Map<String, Double> lengths = new LinkedHashMap<>();
        JsonObject root = readAsset(id, "animations", ".animation.json");
        if (root == null || !root.has("animations")) return lengths;
        for (Map.Entry<String, JsonElement> clip : root.getAsJsonObject("animations").entrySet()) {
            JsonElement length = clip.getValue().getAsJsonObject().get("animation_length");
            lengths.put(clip.getKey(), length == null ? 0.0 : length.getAsDouble());
        }
        return lengths;
    }

    /** The bones whose position and rotation are constant vectors (degrees); keyframed channels are not evaluated. */
    private static Map<String, Map<String, float[]>> loadClipPoses(Identifier id) {
        Map<String, Map<String, float[]>> poses = new LinkedHashMap<>();
        JsonObject root = readAsset(id, "animations", ".animation.json");
        if (root == null || !root.has("animations")) return poses;
        for (Map.Entry<String, JsonElement> clip : root.getAsJsonObject("animations").entrySet()) {
            JsonObject bones = clip.getValue().getAsJsonObject().getAsJsonObject("bones");
            if (bones == null) continue;
            for (Map.Entry<String, JsonElement> bone : bones.entrySet()) {
                float[] pose = new float[6];
                JsonObject channels = bone.getValue().getAsJsonObject();
                String[] names = {"position", "rotation"};
                for (int c = 0; c < 2; c++) {
                    // A channel given as keyframes is not a JsonArray, so it stays 0 in this stub,
                    // while GeckoLib interpolates it over the clip time.
                    if (channels.get(names[c]) instanceof JsonArray vector) {
                        for (int i = 0; i < 3; i++) pose[c * 3 + i] = vector.get(i).getAsFloat();
                    }
                }
                poses.computeIfAbsent(clip.getKey(), k -> new LinkedHashMap<>()).put(bone.getKey(), pose);
            }
        }
        return poses;
    }

    private static JsonObject readAsset(Identifier id, String folder, String suffix) {
        String path = "assets/" + id.getNamespace() + "/geckolib/" + folder + "/" + id.getPath() + suffix;
        // Assets come from the class path in this stub; GeckoLib loads them through Minecraft's
        // resource manager, where resource packs can replace them.
        try (InputStream in = GeoObjectRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
