package name.modid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The local player as another player's victim: stun locks and velocity, the slash grab's camera and input lock,
// and culling skipped for an attacking remote player.
class VictimFrameTest {
    /** VIC (local, op, human) at z 2 facing ATT, a remote ghoul at the origin whose kagune is up; then the tail. */
    private static String run(String vic, String att, int rc, String... tail) {
        String[] head = {"join " + vic + " op", "join " + att, "run " + vic + " ghoulcraft ghoul " + att,
                "run " + vic + " ghoulcraft kagune set " + att + " kanekiv2",
                "run " + vic + " ghoulcraft rc set " + att + " " + rc, "run " + vic + " ghoulcraft human " + vic,
                "pos " + vic + " 0 64 2 180", "pos " + att + " 0 64 0 0",
                "send " + att + " ghoulcraft:kagune_toggle_c2s", "tick 40"};
        return GameSession.run(GameSession.concat(head, tail));
    }

    @Test
    void stunLocksInputAndZeroesTheClientVelocityUntilItEnds() {
        // The stab's first hit (5 ticks after the request's tick) stuns for 85 - 5 = 80 ticks; the client counts
        // them from its game time on receipt (one tick behind), so its last stunned frame is tick 84.
        // The finisher (+60) kills the victim and the server drops a dead player's stun, so the finisher's
        // knockback (0, 0, 2.5) stays on the server: only the client's own zeroing hides it until tick 85.
        String out = run("StunVic", "StunAtt", 2000, "camera first", "key forward down",
                "send StunAtt ghoulcraft:kagune_ability_c2s 1", "tick 84", "show", "tick 1", "show", "key forward up");
        String stunned = GameSession.show(out, 1);
        assertTrue(out.contains("[death] StunVic"), out);
        assertTrue(stunned.contains("stunned yes"), stunned);
        assertTrue(stunned.contains("input move 0.00 0.00 keys none"), stunned);
        assertTrue(stunned.contains(" velocity 0.00 0.00 0.00\n"), stunned);
        String free = GameSession.show(out, 2);
        assertTrue(free.contains("stunned no"), free);
        assertTrue(free.contains("input move 0.00 1.00 keys forward"), free);
        assertTrue(free.contains(" velocity 0.00 0.00 2.50\n"), free);
    }

    @Test
    void slashGrabSwitchesTheVictimsCameraOntoTheAttackerAndLocksInputUntilReleased() {
        // The grab saves the camera (front) and switches to third person back. The camera keeps the victim's look
        // (yaw 180, so 4 blocks back is +z) but is moved by attacker minus victim at the last tick's positions:
        // (0, 64, 0) - (0, 64, 2), so z 6 becomes 4; the slash clip moves no Steve bone, so its model offset is 0.
        // The victim dies to the slash's second hit (+16) and the release restores the front camera.
        String out = run("GrabVic", "GrabAtt", 10000, "camera front", "key forward down",
                "send GrabAtt ghoulcraft:kagune_ability_c2s 2", "tick 2", "show", "tick 20", "show", "key forward up");
        String grabbed = GameSession.show(out, 1);
        assertTrue(grabbed.contains("camera THIRD_PERSON_BACK at 0.00 65.62 4.00 yaw 180.00 pitch 0.00"), grabbed);
        assertTrue(grabbed.contains("input move 0.00 0.00 keys none"), grabbed);
        assertTrue(grabbed.contains("grabbed by GrabAtt"), grabbed);
        String released = GameSession.show(out, 2);
        assertTrue(released.contains("camera THIRD_PERSON_FRONT"), released);
        assertTrue(released.contains("input move 0.00 1.00 keys forward"), released);
        assertTrue(released.contains("grabbed -"), released);
    }

    @Test
    void attackingPlayerBehindTheCameraIsDrawnUntilTheAttackEnds() {
        // The attack starts while the attacker is in view (its layer picks it up), then the victim turns away.
        // attack2's clip lasts 1.55 s; once it ends the attacker is culled again.
        String out = run("CullVic", "CullAtt", 500, "camera first", "pos CullVic 0 64 2 0", "tick 1", "show",
                "pos CullVic 0 64 2 180", "send CullAtt ghoulcraft:kagune_attack_c2s", "tick 1",
                "pos CullVic 0 64 2 0", "tick 1", "show", "tick 34", "show");
        assertTrue(GameSession.show(out, 1).contains("player CullAtt: culled"), out);
        String attacking = GameSession.show(out, 2);
        assertTrue(attacking.contains("player CullAtt: drawn"), attacking);
        assertTrue(attacking.contains("clip attack2"), attacking);
        assertTrue(GameSession.show(out, 3).contains("player CullAtt: culled"), out);
    }
}
