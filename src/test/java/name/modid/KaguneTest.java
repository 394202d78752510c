package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Jobs: kagune toggle below and at 500 RC; kagune attack front/back (and the plain swing); ability cooldown and RC lock; slash grab.
class KaguneTest {

    @Test
    void toggleIsRefusedBelow500RcAndActivatesAt500() {
        String out = GameSession.run("join Kaya op", "run Kaya ghoulcraft ghoul Kaya",
            "run Kaya ghoulcraft kagune set Kaya kanekiv2", "run Kaya ghoulcraft rc set Kaya 499",
            "press toggle_kagune", "tick 40", "status Kaya",
            "run Kaya ghoulcraft rc set Kaya 500", "press toggle_kagune", "tick 10", "status Kaya",
            "tick 30", "status Kaya",
            "press toggle_kagune", "tick 40", "status Kaya");
        // Refused: the lock message, no sound, still inactive.
        assertEquals(1, GameSession.count(out, "[actionbar Kaya] Kagune locked: 499/500 RC"));
        assertFalse(GameSession.after(out, "tick 40").contains("[sound]"));
        assertTrue(out.contains("rc 499 state INACTIVE"));
        // At 500: the activation sound, ACTIVATING until KANEKI4's 34 activating ticks pass, then IDLE.
        assertTrue(out.contains("[sound] ghoulcraft:kagune_activate at 0.0 64.0 0.0"));
        assertTrue(out.contains("rc 500 state ACTIVATING"));
        assertTrue(out.contains("rc 500 state IDLE"));
        // Toggling again deactivates: the disable sound, and INACTIVE after the 34 deactivating ticks.
        assertTrue(out.contains("[sound] ghoulcraft:kagune_disable at 0.0 64.0 0.0"));
        assertTrue(out.strip().endsWith("rc 500 state INACTIVE ready 0 0 0"));
    }

    @Test
    void kaguneAttackHitsTheVillagerInFrontOnlyAndAPlainClickSwings() {
        String out = GameSession.run("join Nishiki op", "run Nishiki ghoulcraft ghoul Nishiki",
            "run Nishiki ghoulcraft kagune set Nishiki kanekiv2", "run Nishiki ghoulcraft rc set Nishiki 3000",
            "spawn villager FrontVil 0 64 2", "spawn villager BackVil 0 64 -2", "pos Nishiki 0 64 0 0",
            "press attack", "tick",
            "press toggle_kagune", "tick 40",
            "press attack", "tick 15", "status FrontVil", "status BackVil");
        // Without a kagune nothing claims the click.
        assertEquals(1, GameSession.count(out, "[swing] Nishiki"));
        // Attack 0 hits once for 8 x (1 + 0.2 x tier 2) = 11.2, only the villager the attacker faces (yaw 0 = +Z).
        assertEquals(1, GameSession.count(out, "[hurt] FrontVil took 11.2, health 8.8/20.0"));
        assertFalse(out.contains("[hurt] BackVil"));
        assertTrue(out.contains("[status BackVil] health 20.0/20.0"));
    }

    @Test
    void abilityIsLockedBelowItsRcAndRefusedOnCooldown() {
        String out = GameSession.run("join Hinami op", "run Hinami ghoulcraft ghoul Hinami",
            "run Hinami ghoulcraft kagune set Hinami kanekiv2", "run Hinami ghoulcraft rc set Hinami 1000",
            "press toggle_kagune", "tick 40",
            "press kagune_ability_2", "tick 2", "status Hinami",
            "press kagune_ability_1", "tick 72",
            "press kagune_ability_1", "tick 2");
        // Stab needs 2000 RC: refused with its message and no cooldown started.
        assertEquals(1, GameSession.count(out, "[actionbar Hinami] Stab unlocks at 2000 RC"));
        assertTrue(out.contains("rc 1000 state IDLE ready 0 0 0"));
        // Barrage (1000 RC) runs; 72 ticks later its 700-tick cooldown has 628 left = 31.4s.
        assertEquals(1, GameSession.count(out, "[actionbar Hinami] Cooldown: 31.4s"));
    }

    @Test
    void slashGrabFreezesBothPlayersAndReleasesThemWhenItEnds() {
        String out = GameSession.run("join Eto op", "join Touka",
            "run Eto ghoulcraft ghoul Eto", "run Eto ghoulcraft kagune set Eto kanekiv2",
            "run Eto ghoulcraft rc set Eto 10000",
            // A ghoul victim with more RC than Eto is not instantly killed and outlives the 300-tick grab.
            "run Eto ghoulcraft ghoul Touka", "run Eto ghoulcraft rc set Touka 65000",
            "pos Eto 0 64 0 0", "pos Touka 0 64 2 180",
            "press toggle_kagune", "tick 40",
            "press kagune_ability_3", "tick 3", "show",
            "pos Touka 5 64 5", "pos Eto -5 64 -5 90", "tick", "status Touka", "status Eto",
            "tick 300", "show",
            "pos Touka 5 64 5", "tick", "status Touka");
        // Grabbed: the client knows it, and both are held at Eto's cast position and yaw.
        String grabbed = GameSession.after(out, "show");
        assertTrue(grabbed.contains("cache Touka") && grabbed.contains("grabbed by Eto"), grabbed);
        assertTrue(out.contains("[status Touka] pos 0.0 64.0 0.0 yaw 180.0 velocity 0.000 0.000 0.000"));
        assertTrue(out.contains("[status Eto] pos 0.0 64.0 0.0 yaw 0.0 velocity 0.000 0.000 0.000"));
        assertTrue(out.contains("ready 0 0 18"), "Ultimate's 18000-tick cooldown started");
        // Ultimate hits: 8 x 1.6 = 12.8, the finisher 15 x 1.6 = 24.
        assertEquals(4, GameSession.count(out, "[hurt] Touka took 12.8"));
        assertEquals(1, GameSession.count(out, "[hurt] Touka took 24.0"));
        // After 300 ticks the release broadcast clears the client's grab, and Touka moves freely.
        String released = out.substring(out.lastIndexOf("> show"));
        assertTrue(released.contains("grabbed -") && !released.contains("grabbed by"), released);
        assertTrue(out.strip().contains("[status Touka] pos 5.0 64.0 5.0"));
    }
}
