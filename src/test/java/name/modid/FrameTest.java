package name.modid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The client's frame: HUD panel and reveal, kagune and eye layers, clips, player animations, camera shake and
// offsets, the grabbed player's drawing and culling, the slash input and yaw locks, caches cleared on disconnect.
class FrameTest {
    @Test
    void hudPanelShowsForThreeHundredTicksAndShiftRevealsIt() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Hud", "kanekiv2", 2500),
                "tick 300", "show", "tick 1", "show", "key shift down", "tick 1", "show",
                "tick 300", "show", "key shift up", "tick 1", "key shift down", "tick 1", "show", "key shift up"));
        String panel = GameSession.show(out, 1);
        assertTrue(panel.contains("hud \"GHOULCRAFT\" at 6.75 170.25 #FFFF5555"), panel);
        assertTrue(panel.contains("hud \"RC: 2500 / 3000\" at 6.75 179.25"), panel);
        assertTrue(panel.contains("hud \"Rating: C\""), panel);
        assertTrue(panel.contains("hud \"Kagune: KanekiV2 [Legendary]\" at 6.75 194.25 #FFFFAA00"), panel);
        assertTrue(panel.contains("hud \"[X] Kagune: READY\""), panel);
        assertTrue(panel.contains("hud \"[V] Stab: READY\" at 6.75 219.00 #FF55FF55"), panel);
        assertTrue(panel.contains("hud \"[B] Ultimate: LOCKED 10000 RC\" at 6.75 226.50 #FF777777"), panel);
        assertTrue(GameSession.show(out, 2).contains("hud none"), out);
        assertTrue(GameSession.show(out, 3).contains("hud \"GHOULCRAFT\""), out);
        // Holding shift reveals once; only a fresh press extends it.
        assertTrue(GameSession.show(out, 4).contains("hud none"), out);
        assertTrue(GameSession.show(out, 5).contains("hud \"GHOULCRAFT\""), out);
    }

    @Test
    void kaguneIsDrawnOnThePlayerInThirdPersonAndByTheFirstPersonRendererInFirstPerson() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Layer", "kanekiv2", 500),
                "camera first", "press toggle_kagune", "tick 40", "show", "camera back", "tick 1", "show"));
        String first = GameSession.show(out, 1);
        assertTrue(first.contains("player Layer: not drawn (first person)"), first);
        assertTrue(first.contains("first person model ghoulcraft:geo/kaneki4 texture ghoulcraft:textures/kagune/kaneki4.png"),
                first);
        String third = GameSession.show(out, 2);
        assertTrue(third.contains("player Layer: drawn"), third);
        assertTrue(third.contains("  model ghoulcraft:geo/kaneki4 texture ghoulcraft:textures/kagune/kaneki4.png"), third);
        assertTrue(third.contains("first person none"), third);
    }

    @Test
    void eyeOverlayOpensOnActivationAndPlaysBackToHiddenOnDeactivation() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Eye", "kanekiv2", 500),
                "camera back", "press toggle_kagune", "tick 7", "show", "tick 33", "show",
                "press toggle_kagune", "tick 6", "show", "tick 7", "show"));
        // The eye clip (0.5 s) starts with the kagune's first frame, one tick after the toggle is sent.
        assertTrue(GameSession.show(out, 1).contains("textures/ghoul_eye.png clip ghoul_eye t=0.25"), out);
        assertTrue(GameSession.show(out, 2).contains("textures/ghoul_eye.png clip ghoul_eye t=0.50"), out);
        assertTrue(GameSession.show(out, 3).contains("textures/ghoul_eye.png clip ghoul_eye t=0.25"), out);
        String hidden = GameSession.show(out, 4);
        assertTrue(hidden.contains("clip disable"), hidden);
        assertFalse(hidden.contains("ghoul_eye"), hidden);
    }

    @Test
    void activationClipTurnsToIdleWhenItEnds() {
        // KANEKI4's activatingTicks is 34: the clip runs 1.70 s from its first frame (tick 2), then idles.
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Clip", "kanekiv2", 500),
                "camera back", "press toggle_kagune", "tick 36", "show", "tick 1", "show"));
        assertTrue(GameSession.show(out, 1).contains("kaneki4.png clip activating t=1.70"), out);
        assertTrue(GameSession.show(out, 2).contains("kaneki4.png clip idle t=0.00"), out);
    }

    @Test
    void attackPlaysThePlayerAnimationAndShakesTheCamera() {
        // The first attack is attack2, whose hit (and shake) comes 10 ticks after the client receives it;
        // a shake lasts 14 ticks.
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Shake", "kanekiv2", 500),
                "camera first", "press toggle_kagune", "tick 40", "press attack", "tick 2", "show",
                "tick 16", "show", "tick 12", "show"));
        assertFalse(out.contains("[swing]"), out);
        assertTrue(GameSession.show(out, 1).contains("camera FIRST_PERSON at 0.00 65.62 0.00 yaw 0.00 pitch 0.00"), out);
        assertTrue(GameSession.show(out, 1).contains("  animation attack2 t="), out);
        // The test clip turns Body +90 about y and tilts LeftLeg 10 about x; the body goes through the pose
        // stack, so the leg keeps its tilt under the undone body turn.
        assertTrue(GameSession.show(out, 1).contains(", left_leg rotation 10.00 -90.00 0.00, body rotation 0.00 90.00 0.00"), out);
        String shaking = GameSession.show(out, 2);
        assertTrue(shaking.contains("camera FIRST_PERSON at 0.00 65.62 0.00 yaw "), shaking);
        assertFalse(shaking.contains("yaw 0.00 pitch 0.00"), shaking);
        assertTrue(GameSession.show(out, 3).contains("yaw 0.00 pitch 0.00"), out);
    }

    @Test
    void grabbedPlayerIsDrawnInTheGripFacingTheAttackerUntilReleased() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Grabber", "kanekiv2", 10000),
                "join Grabbed", "run Grabber ghoulcraft human Grabbed", "camera first",
                "pos Grabber 0 64 0 90", "pos Grabbed 3 64 0", "press toggle_kagune", "tick 40", "show",
                "pos Grabbed -2 64 0", "press kagune_ability_3", "tick 3", "show", "tick 1", "show",
                "kill Grabbed", "tick 2", "show"));
        // Behind the camera a player is culled.
        assertTrue(GameSession.show(out, 1).contains("player Grabbed: culled"), out);
        // Drawn at its last position (x -2) moved onto the attacker (x 0), facing the slash start yaw 90 + 180.
        String gripped = GameSession.show(out, 2);
        assertTrue(gripped.contains("player Grabbed: drawn, render offset 2.00 0.00 0.00, body yaw 270.00"), gripped);
        assertTrue(gripped.contains("cache Grabbed eye - type - kagune INACTIVE animatable - grabbed by Grabber"), gripped);
        // Pinned at the attacker's feet, level with the camera: drawn only because it is grabbed.
        String held = GameSession.show(out, 3);
        assertTrue(held.contains("player Grabbed: drawn, render offset 0.00 0.00 0.00, body yaw 270.00\n"
                + "  animation slash t="), held);
        String released = GameSession.show(out, 4);
        assertTrue(released.contains("player Grabbed: culled\n  animation none"), released);
        assertTrue(released.contains("grabbed -"), released);
    }

    @Test
    void slashLocksMovementAndBodyYaw() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Slasher", "kanekiv2", 10000),
                "spawn villager Target 0 64 2", "camera back", "press toggle_kagune", "tick 40",
                "key forward down", "pos Slasher 0 64 0 30", "tick 1", "show", "pos Slasher 0 64 0 0",
                "press kagune_ability_3", "tick 3", "pos Slasher 0 64 0 90", "tick 1", "show", "key forward up"));
        String free = GameSession.show(out, 1);
        assertTrue(free.contains("input move 0.00 1.00 keys forward"), free);
        assertTrue(free.contains("player Slasher: drawn, render offset 0.00 0.00 0.00, body yaw 30.00"), free);
        String locked = GameSession.show(out, 2);
        assertTrue(locked.contains("clip slash"), locked);
        assertTrue(locked.contains("input move 0.00 0.00 keys none"), locked);
        assertTrue(locked.contains("camera THIRD_PERSON_BACK at 4.00 65.62 0.00 yaw 90.00"), locked);
        assertTrue(locked.contains("player Slasher: drawn, render offset 0.00 0.00 0.00, body yaw 0.00"), locked);
    }

    @Test
    void abilityMovesCameraAndPlayerByTheSameRootOffset() {
        // The test resources' barrage moves the root bone by (8, 0, 16) model units: at body yaw 30 that is a
        // world offset of (0.93, 0, -0.62). The camera follows it, and the drawn kagune keeps its place
        // relative to the camera because the player's pose moved by the same offset.
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Rooted", "kanekiv2", 1000),
                "camera back", "pos Rooted 0 64 0 30", "press toggle_kagune", "tick 40", "show",
                "press kagune_ability_1", "tick 5", "show"));
        String idle = GameSession.show(out, 1);
        String ability = GameSession.show(out, 2);
        assertTrue(idle.contains("camera THIRD_PERSON_BACK at 2.00 65.62 -3.46 yaw 30.00"), idle);
        assertTrue(ability.contains("camera THIRD_PERSON_BACK at 2.93 65.62 -4.08 yaw 30.00"), ability);
        assertTrue(ability.contains("kaneki4.png clip barrage"), ability);
        for (String frame : new String[] {idle, ability}) {
            assertTrue(frame.contains("kaneki4.png clip ") && frame.contains("at (-1.95, -1.62, 3.38)"), frame);
        }
    }

    @Test
    void disconnectClearsTheClientCaches() {
        String out = GameSession.run(GameSession.concat(GameSession.ghoul("Leaver", "kanekiv2", 1000),
                "camera back", "press toggle_kagune", "tick 40", "press attack", "tick 3", "show",
                "leave Leaver", "show", "join Leaver", "tick 12", "show"));
        assertTrue(GameSession.show(out, 1).contains("cache role ghoul rc 1000"), out);
        assertTrue(GameSession.show(out, 1).contains("type KANEKI4 kagune ATTACKING animatable ATTACKING"), out);
        String left = GameSession.show(out, 2);
        assertTrue(left.contains("cache role human rc 0 ability ready 0 0 0 stunned no"), left);
        assertTrue(left.contains("cache Leaver eye - type - kagune INACTIVE animatable - grabbed -"), left);
        // Back in: no kagune or eye animation and no pending shake carried over.
        String back = GameSession.show(out, 3);
        assertTrue(back.contains("yaw 0.00 pitch 0.00"), back);
        assertTrue(back.contains("player Leaver: drawn"), back);
        assertFalse(back.contains("  model "), back);
    }
}
