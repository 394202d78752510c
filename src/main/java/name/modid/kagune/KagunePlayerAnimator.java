/*
 * Turns selected GeckoLib animations from two bundled JSON files into player animations, and plays
 * them on a dedicated animation layer of client-side players. init parses each file. For every
 * listed name, loadAnimation renames rig bones to player bones, removes the body bone's rotation
 * and position from the legs so the body can be applied separately, normalizes the keyframe
 * objects, and hands a one-animation file to UniversalAnimLoader. The results are cached in static
 * maps keyed by animation name, and the play methods read them by index into the matching name
 * array. getController fetches the layer that registerFactory registers under LAYER_ID. Until init
 * has filled the maps, every play call returns without doing anything.
 */
package name.modid.kagune;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.loading.UniversalAnimLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import name.modid.GhoulCraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only static members: init writes the animation maps and the victim animation, and the play
 * methods read them.
 */
public class KagunePlayerAnimator {

    // === Kaneki4 Animation Names and Maps ===

    private static final String[] KANEKI4_ATTACK_NAMES = {"attack2", "attack3", "attack4", "attack5", "double_attack"};
    /**
     * Each name's position in these arrays is the index the play methods receive. For example,
     * playAbility with index 2 and a non-KAGUNE2 type plays "slash".
     */
    private static final String[] KANEKI4_ABILITY_NAMES = {"barrage", "kill", "slash"};

    /**
     * Filled by loadKaneki4Animations with only the names that parsed. A name whose load returned
     * null has no entry, so playing it does nothing.
     */
    private static final Map<String, Animation> kaneki4AttackAnims = new HashMap<>();
    private static final Map<String, Animation> kaneki4AbilityAnims = new HashMap<>();
    /**
     * Built from the Body2 bone set of the kaneki4 slash animation. It stays null if that load
     * fails, which playSlashVictim checks before playing.
     */
    private static Animation slashVictimAnim = null;

    // === Kagune2 Animation Names and Maps ===

    private static final String[] KAGUNE2_ATTACK_NAMES = {"whip_left", "whip_right", "uppercut", "spikes"};
    /**
     * Index 0 is whip3, so playAbility with index 0 and type KAGUNE2 plays whip3.
     */
    private static final String[] KAGUNE2_ABILITY_NAMES = {"whip3", "whip", "whip_combo"};

    /**
     * Filled by loadKagune2Animations. Names that failed to load are absent, and their play calls
     * do nothing.
     */
    private static final Map<String, Animation> kagune2AttackAnims = new HashMap<>();
    private static final Map<String, Animation> kagune2AbilityAnims = new HashMap<>();

    /**
     * registerFactory registers the controller factory under this identifier, and getController
     * fetches each player's layer with it, so both must use the same value.
     */
    private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath("ghoulcraft", "kagune");

    // === Bone mapping ===
    //
    // Each table maps a GeckoLib bone name from the animation JSON to the player
    // animation bone it drives. BONE_RENAMES_SLASH is used for the kaneki4 "slash"
    // ability; BONE_RENAMES_VICTIM maps the "*2" bones of the same animation onto the
    // player playing the slash victim reaction.
    private static final Map<String, String> BONE_RENAMES_ATTACK = Map.of(
            "Head", "head",
            "LeftArm", "left_arm",
            "RightArm", "right_arm",
            "LeftLeg", "left_leg",
            "RightLeg", "right_leg"
    );

    /**
     * Only bones listed as keys are exported. Any other bone in the source animation, Body
     * included, is dropped unless loadAnimation adds it separately as the pose-stack body.
     */
    private static final Map<String, String> BONE_RENAMES_ABILITY = Map.of(
            "Head", "head",
            "LeftArm", "left_arm",
            "RightArm", "right_arm",
            "LeftLeg", "left_leg",
            "RightLeg", "right_leg"
    );

    private static final Map<String, String> BONE_RENAMES_SLASH = Map.of(
            "Head", "head",
            "LeftArm", "left_arm",
            "RightArm", "right_arm",
            "LeftLeg", "left_leg",
            "RightLeg", "right_leg"
    );

    /**
     * Unlike the other tables, this one also maps the body bone itself. loadAnimation then
     * replaces that body entry with the position/rotation-only copy of Body2.
     */
    private static final Map<String, String> BONE_RENAMES_VICTIM = Map.of(
            "Body2", "body",
            "Head2", "head",
            "LeftArm2", "left_arm",
            "RightArm2", "right_arm",
            "LeftLeg2", "left_leg",
            "RightLeg2", "right_leg"
    );

    // Bones parented under Body in the GeckoLib rig, and bones that sit beside it.
    private static final Set<String> BODY_CHILDREN = Set.of("Head", "LeftArm", "RightArm");
    /**
     * The CHILDREN sets are read only when usePoseStackBody is false, and the SIBLINGS sets only
     * when it is true.
     */
    private static final Set<String> BODY2_CHILDREN = Set.of("Head2", "LeftArm2", "RightArm2");
    private static final Set<String> BODY_SIBLINGS = Set.of("LeftLeg", "RightLeg");
    private static final Set<String> BODY2_SIBLINGS = Set.of("LeftLeg2", "RightLeg2");

    // Pivot Body rotates around, in model-local space.
    private static final float[] BODY_WAIST_PIVOT = {0.0f, 12.0f, 0.0f};
    /**
     * Grid density for baking: denseTransformTimeline adds a sample every 1/120 s (about 8.3 ms).
     * A 0.5 s animation therefore gets 61 grid times, from 0 to 0.5, on top of its own keyframe
     * times.
     */
    private static final int TRANSFORM_BAKE_SAMPLES_PER_SECOND = 120;

    // Per-leg pivots used when removing Body's transform from the leg bones.
    private static final Map<String, float[]> LEG_PIVOTS = Map.of(
            "LeftLeg", new float[]{1.9f, 12.0f, 0.0f},
            "RightLeg", new float[]{-1.9f, 12.0f, 0.0f},
            "LeftLeg2", new float[]{1.9f, 12.0f, 0.0f},
            "RightLeg2", new float[]{-1.9f, 12.0f, 0.0f}
    );

    /**
     * Registers a per-player controller factory under LAYER_ID with the priority value 1000. The
     * controller's handler always returns PlayState.STOP. Animations are started on it only
     * through triggerAnimation in the play methods below.
     */
    public static void registerFactory() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID, 1000,
                player -> new PlayerAnimationController(player,
                        (controller, state, animSetter) -> PlayState.STOP)
        );
    }

    /**
     * Loads both files. Each loader catches its own failures, so an error in kaneki4 does not stop
     * kagune2 from loading. Calling init again overwrites map entries with fresh parses.
     */
    public static void init() {
        loadKaneki4Animations();
        loadKagune2Animations();
    }

    // === Kaneki4 Animation Loading ===

    private static void loadKaneki4Animations() {
        // The resource path is absolute on the classpath. A missing file gives a null stream
        // rather than an exception, which the next check handles.
        try (InputStream is = KagunePlayerAnimator.class.getResourceAsStream(
                "/assets/ghoulcraft/geckolib/animations/kaneki4.animation.json")) {
            if (is == null) {
                GhoulCraft.LOGGER.error("[Kagune] Failed to load kaneki4 animation file for PAL");
                return;
            }
            // A malformed file or a missing "animations" object ends up as an exception caught at
            // the bottom of this method, and no further animations from this file are loaded.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");

            // loadAnimation edits the leg bones of the parsed tree in place, so an animation must
            // not be loaded twice with the same body bone. Slash is loaded for Body in the ability
            // loop and for Body2 further down, and these passes touch disjoint leg bones.
            for (String name : KANEKI4_ATTACK_NAMES) {
                Animation parsed = loadAnimation(animations, name, BONE_RENAMES_ATTACK, "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (parsed != null) {
                    kaneki4AttackAnims.put(name, parsed);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kaneki4 attack: {}", name);
                }
            }

            for (String name : KANEKI4_ABILITY_NAMES) {
                // Only slash uses its own table. That table lists the same bones as the ability
                // table.
                Map<String, String> ren = name.equals("slash") ? BONE_RENAMES_SLASH : BONE_RENAMES_ABILITY;
                Animation parsed = loadAnimation(animations, name, ren, "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (parsed != null) {
                    kaneki4AbilityAnims.put(name, parsed);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kaneki4 ability: {}", name);
                }
            }

            // Slash victim reaction, built from the "*2" bones of the slash animation.
            slashVictimAnim = loadAnimation(animations, "slash", BONE_RENAMES_VICTIM, "Body2", BODY2_CHILDREN, BODY2_SIBLINGS, true, false);
            // Null here means slash is absent or the loader produced nothing, and playSlashVictim
            // then does nothing.
            if (slashVictimAnim != null) {
                GhoulCraft.LOGGER.info("[Kagune] Loaded PAL slash victim animation");
            }
        } catch (Exception e) {
            // Catches both parse errors and null-pointer failures from missing keys. One failure
            // skips every remaining animation of this file, while the maps keep the entries
            // already loaded.
            GhoulCraft.LOGGER.error("[Kagune] Error loading kaneki4 PAL animations", e);
        }
    }

    // === Kagune2 Animation Loading ===

    private static void loadKagune2Animations() {
        try (InputStream is = KagunePlayerAnimator.class.getResourceAsStream(
                "/assets/ghoulcraft/geckolib/animations/kagune2.animation.json")) {
            if (is == null) {
                GhoulCraft.LOGGER.error("[Kagune] Failed to load kagune2 animation file for PAL");
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");

            // Same flow as the kaneki4 loader, but with no per-name table choice and no victim
            // pass.
            for (String name : KAGUNE2_ATTACK_NAMES) {
                Animation parsed = loadAnimation(animations, name, BONE_RENAMES_ATTACK, "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (parsed != null) {
                    kagune2AttackAnims.put(name, parsed);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kagune2 attack: {}", name);
                }
            }

            for (String name : KAGUNE2_ABILITY_NAMES) {
                Animation parsed = loadAnimation(animations, name, BONE_RENAMES_ABILITY, "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (parsed != null) {
                    kagune2AbilityAnims.put(name, parsed);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kagune2 ability: {}", name);
                }
            }
        } catch (Exception e) {
            // As in the kaneki4 loader, entries added before the failure stay in the maps.
            GhoulCraft.LOGGER.error("[Kagune] Error loading kagune2 PAL animations", e);
        }
    }

    // === Animation Loading Helper ===

    private static Animation loadAnimation(
            JsonObject animations,
            String animName,
            Map<String, String> boneRenames,
            String bodyBoneName,
            Set<String> bodyChildBones,
            Set<String> bodySiblingBones,
            boolean usePoseStackBody,
            boolean stripPosition
    ) {
        // Returns null when the name is absent. getAsJsonObject throws if the entry exists but is
        // not an object.
        JsonObject anim = animations.getAsJsonObject(animName);
        if (anim == null) return null;

        // A missing bones object or animation_length makes the next lines throw, and the callers'
        // catch handles it.
        JsonObject bones = anim.getAsJsonObject("bones");
        JsonObject playerAnim = new JsonObject();
        playerAnim.addProperty("animation_length", anim.get("animation_length").getAsFloat());
        // Every result is non-looping, whatever the source animation says.
        playerAnim.addProperty("loop", false);

        // With a pose-stack body, Body's transform is removed from the sibling legs;
        // otherwise Body's rotation is baked into its child bones.
        JsonElement bodyIntermediate = bones.get(bodyBoneName);
        // Without a body bone, the legs and children are exported as authored.
        if (bodyIntermediate != null && bodyIntermediate.isJsonObject()) {
            JsonObject bodyBoneData = bodyIntermediate.getAsJsonObject();
            AnimationChannel bodyRotation = extractChannel(bodyBoneData, "rotation");
            AnimationChannel bodyPosition = extractChannel(bodyBoneData, "position");

            if (usePoseStackBody) {
                for (String leg : bodySiblingBones) {
                    // Legs that this table does not export are left untouched.
                    if (!boneRenames.containsKey(leg)) continue;
                    JsonElement legEl = bones.get(leg);
                    if (legEl != null && legEl.isJsonObject()) {
                        // Edits the leg JSON in place. A leg without a LEG_PIVOTS entry receives
                        // null, and only its rotation changes.
                        inverseComposeWithBody(
                                legEl.getAsJsonObject(),
                                bodyRotation,
                                bodyPosition,
                                LEG_PIVOTS.get(leg));
                    }
                }
            } else {
                // Each listed child's rotation becomes Body's rotation composed with its own.
                for (String child : bodyChildBones) {
                    if (!boneRenames.containsKey(child)) continue;
                    JsonElement childEl = bones.get(child);
                    if (childEl != null && childEl.isJsonObject()) {
                        composeChildWithBody(childEl.getAsJsonObject(), bodyRotation);
                    }
                }
            }
        }

        // Build player bone map using renamed names.
        JsonObject playerBones = new JsonObject();
        // Mapped bones missing from the source are skipped, so the result holds only mapped bones
        // that exist.
        for (Map.Entry<String, String> entry : boneRenames.entrySet()) {
            String geckoBone = entry.getKey();
            String palName = entry.getValue();

            JsonElement boneEl = bones.get(geckoBone);
            if (boneEl != null) {
                // getAsJsonObject throws if a mapped bone is not an object. fixBoneKeyframes
                // builds a new object, so removing position below leaves the parsed tree
                // unchanged.
                JsonObject boneObj = fixBoneKeyframes(boneEl.getAsJsonObject());
                if (stripPosition) {
                    boneObj.remove("position");
                }
                playerBones.add(palName, boneObj);
            }
        }

        // Body's own channels go unchanged to the player's body bone, to be applied through the
        // pose stack while the legs carry the compensation computed above. For the victim table,
        // which already maps Body2 to body, this add replaces that entry.
        if (usePoseStackBody && bodyIntermediate != null && bodyIntermediate.isJsonObject()) {
            playerBones.add(
                    "body",
                    fixBoneKeyframes(createPoseStackBodyBone(bodyIntermediate.getAsJsonObject())));
        }

        playerAnim.add("bones", playerBones);

        // Wrap the single animation in a Bedrock-style file and parse it.
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("format_version", "1.8.0");
        JsonObject animsObj = new JsonObject();
        animsObj.add(animName, playerAnim);
        wrapper.add("animations", animsObj);

        UniversalAnimLoader loader = new UniversalAnimLoader();
        Map<String, Animation> parsed = loader.loadAnimations(wrapper);
        // The loader sees a file holding a single animation, so its first value is this animation.
        // An empty result gives null, the same as a missing name.
        return parsed.isEmpty() ? null : parsed.values().iterator().next();
    }

    // Bake Body's rotation into a child bone's rotation channel. Time coverage is
    // dense because the two channels can have different keyframe times.
    private static void composeChildWithBody(JsonObject childBone, AnimationChannel bodyRot) {
        // With no body rotation, the child is left as authored.
        if (bodyRot.isEmpty()) return;

        AnimationChannel childRot = extractChannel(childBone, "rotation");
        // The times cover both channels' keyframes plus the 1/120 s grid. This lets the baked
        // curve follow the easing of both Body and the child between their keys.
        TreeSet<Float> allTimes = denseTransformTimeline(bodyRot, childRot);

        TreeMap<Float, TransformedKeyframe> newRotKF = new TreeMap<>();
        for (float t : allTimes) {
            // Pre and post are composed separately, so a keyframe with a jump, where pre and post
            // differ, keeps that jump after baking.
            float[] bodyPre = sampleChannel(bodyRot, t, SampleSide.PRE);
            float[] childPre = sampleChannel(childRot, t, SampleSide.PRE);
            float[] composedPre = composeRotations(bodyPre, childPre);
            float[] bodyPost = sampleChannel(bodyRot, t, SampleSide.POST);
            float[] childPost = sampleChannel(childRot, t, SampleSide.POST);
            float[] composedPost = composeRotations(bodyPost, childPost);

            // Empty metadata means channelToJson writes bare arrays or pre/post pairs, which
            // fixBoneKeyframes later marks as linear. The dense samples stand in for the source
            // easing.
            newRotKF.put(t, transformedKeyframe(composedPre, composedPost, new JsonObject()));
        }

        // The whole rotation channel is replaced, so any easing metadata on the child's rotation
        // is dropped.
        childBone.remove("rotation");
        childBone.add("rotation", channelToJson(newRotKF));
    }

    // Remove Body's transform from a sibling bone so it keeps its authored pose
    // when Body is applied separately through the pose stack.
    static void inverseComposeWithBody(
            JsonObject siblingBone,
            AnimationChannel bodyRot,
            AnimationChannel bodyPosition,
            float[] legPivot) {
        // There is nothing to remove when Body neither rotates nor moves.
        if (bodyRot.isEmpty() && bodyPosition.isEmpty()) return;

        AnimationChannel siblingRot = extractChannel(siblingBone, "rotation");
        AnimationChannel siblingPos = extractChannel(siblingBone, "position");

        // Only Body's rotation affects the leg's rotation channel, not Body's position.
        if (!bodyRot.isEmpty()) {
            TreeSet<Float> allTimes = denseTransformTimeline(bodyRot, siblingRot);
            TreeMap<Float, TransformedKeyframe> newRotKF = new TreeMap<>();
            for (float t : allTimes) {
                float[] bodyPre = sampleChannel(bodyRot, t, SampleSide.PRE);
                float[] sibPre = sampleChannel(siblingRot, t, SampleSide.PRE);
                // The result is inverse(Body) times the leg's authored rotation, so applying Body
                // on top gives back the authored rotation.
                float[] composedPre = inverseComposeRotation(bodyPre, sibPre);
                float[] bodyPost = sampleChannel(bodyRot, t, SampleSide.POST);
                float[] sibPost = sampleChannel(siblingRot, t, SampleSide.POST);
                float[] composedPost = inverseComposeRotation(bodyPost, sibPost);

                newRotKF.put(t, transformedKeyframe(composedPre, composedPost, new JsonObject()));
            }
            siblingBone.remove("rotation");
            siblingBone.add("rotation", channelToJson(newRotKF));
        }

        // Position is only re-composed when the sibling has a pivot.
        if (legPivot == null) return;
        // Body's rotation is part of this timeline too, because rotating Body about the waist
        // moves the leg pivot.
        TreeSet<Float> allPosTimes = denseTransformTimeline(bodyRot, bodyPosition, siblingPos);
        TreeMap<Float, TransformedKeyframe> newPosKF = new TreeMap<>();
        for (float t : allPosTimes) {
            float[] bodyPre = sampleChannel(bodyRot, t, SampleSide.PRE);
            float[] bodyPos = sampleChannel(bodyPosition, t, SampleSide.PRE);
            float[] sibPos = sampleChannel(siblingPos, t, SampleSide.PRE);
            float[] composedPosPre = inverseComposeLegPosition(bodyPre, bodyPos, sibPos, legPivot);
            float[] bodyPostRot = sampleChannel(bodyRot, t, SampleSide.POST);
            float[] bodyPostPos = sampleChannel(bodyPosition, t, SampleSide.POST);
            float[] sibPostPos = sampleChannel(siblingPos, t, SampleSide.POST);
            float[] composedPosPost = inverseComposeLegPosition(bodyPostRot, bodyPostPos, sibPostPos, legPivot);

            newPosKF.put(t, transformedKeyframe(composedPosPre, composedPosPost, new JsonObject()));
        }
        // Whenever a pivot exists, the leg's position channel is replaced, even when Body only
        // rotates.
        siblingBone.remove("position");
        siblingBone.add("position", channelToJson(newPosKF));
    }

    // Overload taking Body's raw bone JSON.
    static void inverseComposeWithBody(
            JsonObject siblingBone,
            JsonObject bodyBone,
            float[] legPivot) {
        // Parses both of Body's channels on each call, so it suits one-off use from raw bone JSON.
        inverseComposeWithBody(
                siblingBone,
                extractChannel(bodyBone, "rotation"),
                extractChannel(bodyBone, "position"),
                legPivot);
    }

    /**
     * Returns the leg offset that, after Body's rotation about the waist pivot and Body's
     * translation, puts the leg pivot where the authored offset placed it. Position Y has the
     * opposite sign in the rotation frame, hence the sign flips in sy and in the result. Example
     * with no rotation, the LeftLeg pivot, Body position (0,2,0) and a zero leg offset: p =
     * (1.9,0,0), s = (1.9,2,0), and the result is (0,-2,0), cancelling Body's lift.
     */
    static float[] inverseComposeLegPosition(
            float[] bodyRot, float[] bodyPos, float[] sibPos, float[] siblingPivot) {
        // The transpose serves as the inverse because the matrix is a pure rotation.
        double[][] invBody = transposeMatrix(
                eulerToMatrix(bodyRot[0], bodyRot[1], bodyRot[2]));
        // The leg pivot relative to the waist, for example (1.9,0,0) for LeftLeg.
        double px = siblingPivot[0] - BODY_WAIST_PIVOT[0];
        double py = siblingPivot[1] - BODY_WAIST_PIVOT[1];
        double pz = siblingPivot[2] - BODY_WAIST_PIVOT[2];
        double sx = px + sibPos[0] - bodyPos[0];
        double sy = py - sibPos[1] + bodyPos[1];
        double sz = pz + sibPos[2] - bodyPos[2];
        double x = invBody[0][0] * sx + invBody[0][1] * sy + invBody[0][2] * sz - px;
        double y = invBody[1][0] * sx + invBody[1][1] * sy + invBody[1][2] * sz - py;
        double z = invBody[2][0] * sx + invBody[2][1] * sy + invBody[2][2] * sz - pz;
        return new float[]{(float)x, (float)-y, (float)z};
    }

    /**
     * Deep copies keep the output independent of the parsed tree. Any channel other than position
     * and rotation, such as scale, is not carried over.
     */
    static JsonObject createPoseStackBodyBone(JsonObject sourceBody) {
        JsonObject result = new JsonObject();
        JsonElement position = sourceBody.get("position");
        if (position != null) result.add("position", position.deepCopy());
        JsonElement rotation = sourceBody.get("rotation");
        if (rotation != null) result.add("rotation", rotation.deepCopy());
        return result;
    }

    /**
     * Shifts the angle by whole turns until it lies within 180 degrees of the reference. Example:
     * angle 350 with reference 10 gives a difference of 340, which is above 180, so the result is
     * -10.
     */
    private static float unwrapAngle(float angle, float reference) {
        while (angle - reference > 180.0f) angle -= 360.0f;
        while (angle - reference < -180.0f) angle += 360.0f;
        return angle;
    }

    // Compose parent rotation with child rotation via ZYX Euler matrices.
    private static float[] composeRotations(float[] parentRot, float[] childRot) {
        double[][] pm = eulerToMatrix(parentRot[0], parentRot[1], parentRot[2]);
        double[][] cm = eulerToMatrix(childRot[0], childRot[1], childRot[2]);
        // Product parent × child: the child's rotation applies first, then the parent's.
        double[][] combined = mulMatrix(pm, cm);
        double[] angles = matrixToEuler(combined);
        // Angles are unwrapped toward the child's authored values, so consecutive baked samples do
        // not jump by 360 degrees where the range of matrixToEuler wraps.
        return new float[]{
                unwrapAngle((float) angles[0], childRot[0]),
                unwrapAngle((float) angles[1], childRot[1]),
                unwrapAngle((float) angles[2], childRot[2])
        };
    }

    // Remove the body rotation from a sibling rotation, keeping the angles continuous
    // with the authored sibling values.
    private static float[] inverseComposeRotation(float[] bodyRot, float[] sibRot) {
        // The transpose inverts a rotation matrix.
        double[][] bodyInv = transposeMatrix(
                eulerToMatrix(bodyRot[0], bodyRot[1], bodyRot[2]));
        // sibLocal = inverse(body) * siblingRot
        double[][] sibLocalMat = mulMatrix(bodyInv, eulerToMatrix(sibRot[0], sibRot[1], sibRot[2]));
        double[] angles = matrixToEuler(sibLocalMat);
        return new float[]{
                unwrapAngle((float) angles[0], sibRot[0]),
                unwrapAngle((float) angles[1], sibRot[1]),
                unwrapAngle((float) angles[2], sibRot[2])
        };
    }

    // === JSON Extraction Helpers ===

    /**
     * Extract all float-keyed keyframes from a bone channel as pre/post pairs. A bare
     * vector or single keyframe object is treated as one keyframe at time 0. Easing is
     * kept as metadata and resolved in sampleChannel.
     */
    private static AnimationChannel extractChannel(JsonObject data, String channel) {
        // Keys are float times. TreeMap keeps them sorted, which the floor, ceiling and neighbour
        // lookups in sampleChannel depend on.
        TreeMap<Float, ChannelKeyframe> result = new TreeMap<>();
        JsonElement channelDataEl = data.get(channel);
        if (channelDataEl == null) return new AnimationChannel(result);

        // A bare array such as [10, 0, 0] is a constant value, stored as one keyframe at time 0
        // with equal pre and post.
        if (channelDataEl.isJsonArray()) {
            float[] kf = extractValues(channelDataEl);
            if (kf != null) result.put(0f, new ChannelKeyframe(kf, kf, new JsonObject()));
            return new AnimationChannel(result);
        }
        // Other primitives give an empty channel, which samples as zeros.
        if (!channelDataEl.isJsonObject()) return new AnimationChannel(result);

        JsonObject channelData = channelDataEl.getAsJsonObject();
        if (isSingleKeyframeObject(channelData)) {
            ChannelKeyframe kf = extractKeyframe(channelData);
            if (kf != null) result.put(0f, kf);
            return new AnimationChannel(result);
        }

        for (Map.Entry<String, JsonElement> entry : channelData.entrySet()) {
            float time;
            try {
                // Non-numeric keys are skipped. Keys that parse to the same float, such as "0.5"
                // and "0.50", leave only the later entry.
                time = Float.parseFloat(entry.getKey());
            } catch (NumberFormatException e) {
                continue;
            }
            ChannelKeyframe keyframe = extractKeyframe(entry.getValue());
            if (keyframe != null) result.put(time, keyframe);
        }
        return new AnimationChannel(result);
    }

    private static boolean isSingleKeyframeObject(JsonObject object) {
        return object.has("vector")
                || object.has("pre")
                || object.has("post")
                || object.has("value");
    }

    private static ChannelKeyframe extractKeyframe(JsonElement element) {
        if (element == null) return null;
        if (element.isJsonArray()) {
            float[] values = extractValues(element);
            return values == null ? null : new ChannelKeyframe(values, values, new JsonObject());
        }
        if (!element.isJsonObject()) return null;

        JsonObject keyframe = element.getAsJsonObject();
        // pre and post each fall back to vector, then to each other. So {"post":[1,2,3]} gives pre
        // = post = [1,2,3], and with none of them present the keyframe is dropped.
        float[] vector = keyframe.has("vector") ? extractValues(keyframe.get("vector")) : null;
        float[] pre = keyframe.has("pre") ? extractValues(keyframe.get("pre")) : vector;
        float[] post = keyframe.has("post") ? extractValues(keyframe.get("post")) : vector;
        if (pre == null) pre = post;
        if (post == null) post = pre;
        if (pre == null) return null;

        // Every key except the value-carrying ones is kept as metadata, for example lerp_mode or
        // easingX, for interpolationMode to read.
        JsonObject metadata = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : keyframe.entrySet()) {
            if (!isVectorCarrier(entry.getKey())) {
                metadata.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return new ChannelKeyframe(pre, post, metadata);
    }

    /**
     * Arrays need at least three entries, and extra entries are ignored, so [1,2] gives null.
     * getAsFloat throws on entries that are not numbers.
     */
    private static float[] extractValues(JsonElement kf) {
        if (kf.isJsonArray()) {
            JsonArray arr = kf.getAsJsonArray();
            if (arr.size() >= 3) {
                return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
            }
            return null;
        }
        if (kf.isJsonObject()) {
            JsonObject obj = kf.getAsJsonObject();
            JsonElement vec = null;
            // post takes priority over vector, and one nested {"vector": [...]} level is
            // unwrapped.
            if (obj.has("post")) vec = obj.get("post");
            else if (obj.has("vector")) vec = obj.get("vector");
            if (vec != null) {
                if (vec.isJsonArray()) return extractValues(vec);
                if (vec.isJsonObject() && vec.getAsJsonObject().has("vector")) {
                    return extractValues(vec.getAsJsonObject().get("vector"));
                }
            }
        }
        return null;
    }

    private static float[] sampleChannel(AnimationChannel channel, float t, SampleSide side) {
        // An absent channel acts as zero rotation or zero offset.
        if (channel.isEmpty()) return new float[]{0, 0, 0};
        ChannelKeyframe exact = channel.frames().get(t);
        // On an exact keyframe time, the requested side is returned, so a jump keyframe gives its
        // pre value for PRE and its post value for POST. The clones keep callers from editing
        // stored arrays.
        if (exact != null) return exact.value(side).clone();

        Map.Entry<Float, ChannelKeyframe> left = channel.frames().floorEntry(t);
        Map.Entry<Float, ChannelKeyframe> right = channel.frames().ceilingEntry(t);
        // Before the first key, the first key's pre value holds. After the last key, the last
        // key's post value holds.
        if (left == null) return right.getValue().pre().clone();
        if (right == null) return left.getValue().post().clone();

        // Example: keys at 0 (post 0) and 0.5 (pre 10) with t = 0.25 give alpha 0.5, and linear
        // interpolation then yields 5.
        float alpha = (t - left.getKey()) / (right.getKey() - left.getKey());
        float[] start = left.getValue().post();
        float[] end = right.getValue().pre();
        float[] result = new float[3];
        for (int axis = 0; axis < result.length; axis++) {
            // Easing is read per axis from the right-hand keyframe, which governs the segment
            // arriving at that key.
            String easing = interpolationMode(right.getValue().metadata(), axis);
            if ("catmullrom".equals(easing)) {
                Map.Entry<Float, ChannelKeyframe> beforeEntry = channel.frames().lowerEntry(left.getKey());
                Map.Entry<Float, ChannelKeyframe> afterEntry = channel.frames().higherEntry(right.getKey());
                // Missing outer neighbours are replaced by the segment ends.
                float before = beforeEntry == null ? start[axis] : beforeEntry.getValue().post()[axis];
                float after = afterEntry == null ? end[axis] : afterEntry.getValue().pre()[axis];
                result[axis] = catmullRom(alpha, before, start[axis], end[axis], after);
            } else if ("constant".equals(easing) || "step".equals(easing)) {
                // Constant and step hold the left value until the next key.
                result[axis] = start[axis];
            } else {
                // Linear, and also the fallback for any unrecognized mode name.
                result[axis] = start[axis] + alpha * (end[axis] - start[axis]);
            }
        }
        return result;
    }

    /**
     * Lookup order is easingX (per-axis form), then lerp_mode_x (per-axis form), then lerp_mode,
     * then easing. The first primitive found wins and is lowercased, so "CatmullRom" matches. Axis
     * 2 and any other index use Z.
     */
    private static String interpolationMode(JsonObject metadata, int axis) {
        String suffix = switch (axis) {
            case 0 -> "X";
            case 1 -> "Y";
            default -> "Z";
        };
        for (String key : new String[]{"easing" + suffix, "lerp_mode_" + suffix.toLowerCase(), "lerp_mode", "easing"}) {
            JsonElement value = metadata.get(key);
            if (value != null && value.isJsonPrimitive()) return value.getAsString().toLowerCase();
        }
        return "linear";
    }

    /**
     * Uniform Catmull-Rom spline: t = 0 gives start and t = 1 gives end, with tangents taken from
     * the outer neighbours.
     */
    private static float catmullRom(float t, float before, float start, float end, float after) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5f * (2 * start + (end - before) * t
                + (2 * before - 5 * start + 4 * end - after) * t2
                + (3 * start - before - 3 * end + after) * t3);
    }

    private static TreeSet<Float> denseTransformTimeline(AnimationChannel... channels) {
        TreeSet<Float> times = new TreeSet<>();
        float duration = 0.0f;
        for (AnimationChannel channel : channels) {
            times.addAll(channel.times());
            if (!channel.isEmpty()) {
                duration = Math.max(duration, channel.frames().lastKey());
            }
        }
        // The grid runs to the first multiple of 1/120 s at or past the latest key. For example, a
        // last key at 0.51 s gives ceil(61.2) = 62 and a final grid time near 0.5167 s. If every
        // channel is empty, duration stays 0 and the timeline holds only time 0.
        int samples = (int) Math.ceil(duration * TRANSFORM_BAKE_SAMPLES_PER_SECOND);
        for (int index = 0; index <= samples; index++) {
            // Grid times come from index/120 in float. One may sit very close to a keyframe time
            // without equalling it, and both are then kept as separate entries.
            times.add(index / (float) TRANSFORM_BAKE_SAMPLES_PER_SECOND);
        }
        return times;
    }

    private static TransformedKeyframe transformedKeyframe(
            float[] pre, float[] post, JsonObject metadata) {
        // Pre and post within 1e-5 of each other on every axis count as one value.
        boolean split = !vectorsEqual(pre, post);
        return new TransformedKeyframe(pre, post, split, metadata);
    }

    private static boolean vectorsEqual(float[] first, float[] second) {
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(first[axis] - second[axis]) > 1.0E-5f) return false;
        }
        return true;
    }

    private static JsonObject channelToJson(TreeMap<Float, TransformedKeyframe> kf) {
        JsonObject obj = new JsonObject();
        for (Map.Entry<Float, TransformedKeyframe> entry : kf.entrySet()) {
            TransformedKeyframe keyframe = entry.getValue();
            // Keys are written with String.valueOf, so 0.25f becomes "0.25". Unsplit keyframes
            // with no metadata are written as bare arrays.
            if (!keyframe.split() && keyframe.metadata().isEmpty()) {
                obj.add(String.valueOf(entry.getKey()), vector(keyframe.post()));
                continue;
            }
            JsonObject object = new JsonObject();
            if (keyframe.split()) {
                object.add("pre", vector(keyframe.pre()));
                object.add("post", vector(keyframe.post()));
            } else {
                object.add("vector", vector(keyframe.post()));
            }
            // Metadata goes after the vector fields, skipping any key that would overwrite them.
            copyMetadata(keyframe.metadata(), object);
            obj.add(String.valueOf(entry.getKey()), object);
        }
        return obj;
    }

    private static JsonArray vector(float[] values) {
        JsonArray array = new JsonArray();
        // Each component is rounded to four decimals, so 1.23456 becomes 1.2346.
        array.add(roundTo4(values[0]));
        array.add(roundTo4(values[1]));
        array.add(roundTo4(values[2]));
        return array;
    }

    private static void copyMetadata(JsonObject source, JsonObject target) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (!isVectorCarrier(entry.getKey())) target.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    /**
     * Keys that hold keyframe values rather than metadata.
     */
    private static boolean isVectorCarrier(String key) {
        return key.equals("vector") || key.equals("pre") || key.equals("post") || key.equals("value");
    }

    /**
     * Which side of a keyframe to read: PRE is the value arriving at it and POST the value leaving
     * it, as sampleChannel uses them.
     */
    private enum SampleSide {PRE, POST}

    private record ChannelKeyframe(float[] pre, float[] post, JsonObject metadata) {
        float[] value(SampleSide side) {
            return side == SampleSide.PRE ? pre : post;
        }
    }

    /**
     * times() returns the map's key view, not a copy.
     */
    record AnimationChannel(TreeMap<Float, ChannelKeyframe> frames) {
        boolean isEmpty() {
            return frames.isEmpty();
        }

        Set<Float> times() {
            return frames.keySet();
        }
    }

    /**
     * split records whether pre and post differ, which decides how channelToJson writes the
     * keyframe.
     */
    private record TransformedKeyframe(
            float[] pre,
            float[] post,
            boolean split,
            JsonObject metadata) {
    }

    private static double roundTo4(double v) {
        return Math.round(v * 10000.0) / 10000.0;
    }

    // === 3x3 Matrix Helpers (ZYX Euler) ===

    private static double[][] eulerToMatrix(double rxDeg, double ryDeg, double rzDeg) {
        // Takes degrees and builds R = Rz·Ry·Rx for column vectors: the X rotation applies first,
        // then Y, then Z.
        double rx = Math.toRadians(rxDeg), ry = Math.toRadians(ryDeg), rz = Math.toRadians(rzDeg);
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        return new double[][]{
                {cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx},
                {sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx},
                {-sy, cy * sx, cy * cx}
        };
    }

    /**
     * Inverse of eulerToMatrix for R = Rz·Ry·Rx, where m[2][0] is -sin(ry). When |sin ry| reaches
     * 0.9999 (about 89.2 degrees), x and z turn about the same axis, so z is set to 0 and x is
     * read from m[0][1] and m[1][1], whose sine term changes sign with ry.
     */
    private static double[] matrixToEuler(double[][] m) {
        double sy = -m[2][0];
        double ry, rx, rz;
        // Normal case: ry lies roughly within ±89.2 degrees. Example: the identity matrix gives sy
        // = 0 and all three angles 0.
        if (Math.abs(sy) < 0.9999) {
            ry = Math.asin(sy);
            rx = Math.atan2(m[2][1], m[2][2]);
            rz = Math.atan2(m[1][0], m[0][0]);
        } else if (sy > 0) {
            ry = Math.PI / 2;
            rx = Math.atan2(m[0][1], m[1][1]);
            rz = 0;
        } else {
            ry = -Math.PI / 2;
            rx = Math.atan2(-m[0][1], m[1][1]);
            rz = 0;
        }
        // Results are in degrees. rx and rz lie within [-180, 180] and ry within [-90, 90].
        return new double[]{Math.toDegrees(rx), Math.toDegrees(ry), Math.toDegrees(rz)};
    }

    /**
     * Plain 3x3 matrix product r = a·b.
     */
    private static double[][] mulMatrix(double[][] a, double[][] b) {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
        return r;
    }

    /**
     * For rotation matrices, the transpose equals the inverse.
     */
    private static double[][] transposeMatrix(double[][] a) {
        return new double[][]{
                {a[0][0], a[1][0], a[2][0]},
                {a[0][1], a[1][1], a[2][1]},
                {a[0][2], a[1][2], a[2][2]}
        };
    }

    // === JSON format fix (applied at load time) ===
    //
    // Rotation keyframes given as plain arrays become vector objects with a linear
    // lerp_mode. Object keyframes are normalized to pre/post or vector form and get a
    // linear lerp_mode unless they already carry easing metadata. Non-numeric keys
    // and other values pass through unchanged.

    static JsonObject fixBoneKeyframes(JsonObject boneData) {
        // Builds a new bone object and leaves the input unmodified.
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : boneData.entrySet()) {
            String key = entry.getKey();
            boolean isRot = key.equals("rotation");
            boolean isPos = key.equals("position");
            // Other channels, and channels stored as a bare array, are added as they are, without
            // a copy.
            if ((!isRot && !isPos) || !entry.getValue().isJsonObject()) {
                result.add(key, entry.getValue());
                continue;
            }

            JsonObject channelObj = entry.getValue().getAsJsonObject();
            JsonObject fixed = new JsonObject();
            for (Map.Entry<String, JsonElement> kfEntry : channelObj.entrySet()) {
                String kfKey = kfEntry.getKey();

                // Pass through non-numeric keys unchanged
                try { Float.parseFloat(kfKey); } catch (NumberFormatException e) {
                    fixed.add(kfKey, kfEntry.getValue());
                    continue;
                }

                JsonElement kfVal = kfEntry.getValue();
                // Position arrays are copied bare, with no lerp_mode added.
                if (kfVal.isJsonArray()) {
                    if (isRot) {
                        JsonObject dense = new JsonObject();
                        dense.add("vector", kfVal.deepCopy());
                        dense.addProperty("lerp_mode", "linear");
                        fixed.add(kfKey, dense);
                    } else {
                        fixed.add(kfKey, kfVal.deepCopy());
                    }
                } else if (kfVal.isJsonObject()) {
                    JsonObject kfObj = kfVal.getAsJsonObject();
                    JsonElement preEl = kfObj.has("pre") ? extractVectorElement(kfObj.get("pre")) : null;
                    JsonElement postEl = kfObj.has("post") ? extractVectorElement(kfObj.get("post")) : null;
                    JsonElement vecEl = kfObj.has("vector") ? extractVectorElement(kfObj.get("vector")) : null;
                    // Objects with no array under pre, post or vector, such as a value-only
                    // keyframe, are copied untouched.
                    if (preEl == null && postEl == null && vecEl == null) {
                        fixed.add(kfKey, kfVal.deepCopy());
                    } else {
                        JsonObject outputKeyframe = new JsonObject();
                        // When pre is present, post defaults to it, so {"pre":[0,0,0]} becomes pre
                        // and post both [0,0,0].
                        if (preEl != null) {
                            outputKeyframe.add("pre", preEl.deepCopy());
                            outputKeyframe.add("post",
                                    (postEl != null ? postEl : preEl).deepCopy());
                        } else if (postEl == null && (vecEl == null
                                || !kfObj.has("lerp_mode"))) {
                            // Reached only with a vector and no lerp_mode: {"vector":[1,2,3]} ends
                            // up as {"vector":[1,2,3],"lerp_mode":"linear"}.
                            outputKeyframe.add("vector", vecEl.deepCopy());
                        } else {
                            // A post, or a vector that carries lerp_mode, is written as post only:
                            // {"vector":[1,2,3],"lerp_mode":"catmullrom"} becomes
                            // {"post":[1,2,3],"lerp_mode":"catmullrom"}.
                            outputKeyframe.add("post",
                                    (postEl != null ? postEl : vecEl).deepCopy());
                        }
                        copyMetadata(kfObj, outputKeyframe);
                        // Any easing key, whether global or per axis, suppresses the default
                        // linear mode.
                        if (!outputKeyframe.has("lerp_mode")
                                && !outputKeyframe.has("easing")
                                && !hasAxisSpecificEasing(outputKeyframe)) {
                            outputKeyframe.addProperty("lerp_mode", "linear");
                        }
                        fixed.add(kfKey, outputKeyframe);
                    }
                } else {
                    fixed.add(kfKey, kfVal.deepCopy());
                }
            }
            result.add(key, fixed);
        }
        return result;
    }

    private static boolean hasAxisSpecificEasing(JsonObject keyframe) {
        return keyframe.has("easingX") || keyframe.has("easingY")
                || keyframe.has("easingZ") || keyframe.has("lerp_mode_x")
                || keyframe.has("lerp_mode_y") || keyframe.has("lerp_mode_z");
    }

    /** Extract the raw array element from a keyframe value (unwrap vector objects). */
    private static JsonElement extractVectorElement(JsonElement el) {
        // Returns the array itself, or the array under one vector level. Anything else gives null.
        if (el.isJsonArray()) return el;
        if (el.isJsonObject()) {
            JsonObject obj = el.getAsJsonObject();
            if (obj.has("vector")) return obj.get("vector");
        }
        return null;
    }

    // === Apply / Remove ===

    private static PlayerAnimationController getController(Player player) {
        // Only client-side players carry the layer. Any other player gives null, and the play
        // methods then do nothing.
        if (!(player instanceof AbstractClientPlayer clientPlayer)) return null;
        // The cast assumes the layer holds the controller created in registerFactory.
        return (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(clientPlayer, LAYER_ID);
    }

    /**
     * Resolves the player and the animation. It returns silently on a missing world, an
     * out-of-range index, an unknown player, or an animation that failed to load.
     */
    public static void playAttack(Minecraft client, UUID playerId, int attackIndex, KaguneType type) {
        if (client.level == null) return;

        String[] names;
        Map<String, Animation> map;

        // Any type other than KAGUNE2, null included, uses the kaneki4 set.
        if (type == KaguneType.KAGUNE2) {
            names = KAGUNE2_ATTACK_NAMES;
            map = kagune2AttackAnims;
        } else {
            names = KANEKI4_ATTACK_NAMES;
            map = kaneki4AttackAnims;
        }

        // The valid range follows the chosen name array: 0 to 4 for kaneki4 attacks and 0 to 3 for
        // kagune2 attacks.
        if (attackIndex < 0 || attackIndex >= names.length) return;
        Player player = client.level.getPlayerByUUID(playerId);
        if (player == null) return;

        String animName = names[attackIndex];
        Animation anim = map.get(animName);
        if (anim == null) return;

        PlayerAnimationController controller = getController(player);
        if (controller != null) {
            controller.triggerAnimation(anim);
        }
    }

    /**
     * Same lookup as playAttack over the ability tables. Index 2 plays slash for kaneki4 and
     * whip_combo for kagune2.
     */
    public static void playAbility(Minecraft client, UUID playerId, int abilityIndex, KaguneType type) {
        if (client.level == null) return;

        String[] names;
        Map<String, Animation> map;

        if (type == KaguneType.KAGUNE2) {
            names = KAGUNE2_ABILITY_NAMES;
            map = kagune2AbilityAnims;
        } else {
            names = KANEKI4_ABILITY_NAMES;
            map = kaneki4AbilityAnims;
        }

        if (abilityIndex < 0 || abilityIndex >= names.length) return;
        Player player = client.level.getPlayerByUUID(playerId);
        if (player == null) return;

        String animName = names[abilityIndex];
        Animation anim = map.get(animName);
        if (anim == null) return;

        PlayerAnimationController controller = getController(player);
        if (controller != null) {
            controller.triggerAnimation(anim);
        }
    }

    /**
     * Plays the reaction built from Body2 on the given player. It is a call separate from the
     * attacker's slash ability.
     */
    public static void playSlashVictim(Minecraft client, UUID victimPlayerId) {
        if (client.level == null || slashVictimAnim == null) return;

        Player victim = client.level.getPlayerByUUID(victimPlayerId);
        if (victim == null) return;

        PlayerAnimationController controller = getController(victim);
        if (controller != null) {
            controller.triggerAnimation(slashVictimAnim);
        }
    }

    /**
     * Gets the client itself rather than taking it as a parameter. It stops this layer's animation
     * for that player, and does nothing if the world or the player is missing.
     */
    public static void stopAnimation(UUID playerId) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        Player player = client.level.getPlayerByUUID(playerId);
        if (player == null) return;

        PlayerAnimationController controller = getController(player);
        if (controller != null) {
            controller.stop();
        }
    }
}
