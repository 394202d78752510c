package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Jobs: ghoul damage immunity and its action-bar message; stun of a mob; regeneration delays; max health from RC; death drops; eating (GhoulFoodMixin).
class CombatTest {

    /** The count of the one drop of ITEM in text, checked to lie in [min, max]. */
    private static void assertDrop(String text, String item, String at, int min, int max) {
        Matcher m = Pattern.compile("\\[drop] (\\d+) x " + Pattern.quote(item) + " at " + Pattern.quote(at)).matcher(text);
        assertTrue(m.find(), item + " not dropped at " + at + " in:\n" + text);
        int n = Integer.parseInt(m.group(1));
        assertTrue(n >= min && n <= max, item + " count " + n);
        assertFalse(m.find(), "two drops of " + item);
    }

    @Test
    void ghoulIgnoresNormalAttacksButNotAnActiveKagune() {
        String out = GameSession.run("join Ayato op", "join Yomo", "join Amon",
            "run Ayato ghoulcraft ghoul Ayato", "run Ayato ghoulcraft kagune set Ayato kanekiv2",
            "run Ayato ghoulcraft rc set Ayato 500", "run Ayato ghoulcraft ghoul Yomo", "run Ayato ghoulcraft human Amon",
            "hit Amon Yomo fist", "hit Amon Yomo sword", "hit Amon Yomo arrow", "hit Ayato Yomo fist",
            "tick 29", "hit Amon Yomo fist", "tick", "hit Amon Yomo trident",
            "hit Yomo Amon sword",
            "press toggle_kagune", "tick 40", "hit Ayato Yomo fist");
        assertEquals(6, GameSession.count(out, "[blocked] Yomo took no damage"));
        // One message per attacker per 30 ticks: Amon at ticks 0 and 30 (not 29), Ayato separately.
        String msg = "Normal attacks cannot damage ghouls. Use a Kagune or Quinque.";
        assertEquals(2, GameSession.count(out, "[actionbar Amon] " + msg));
        assertEquals(1, GameSession.count(out, "[actionbar Ayato] " + msg));
        assertTrue(GameSession.after(out, "hit Amon Yomo fist").contains("[actionbar Amon] " + msg));
        assertTrue(GameSession.after(out, "hit Amon Yomo trident").contains("[actionbar Amon] " + msg));
        // A human is never protected; an active kagune wielder's punch lands on a ghoul.
        assertTrue(out.contains("[hurt] Amon took 5.0, health 15.0/20.0"));
        assertTrue(out.contains("[hurt] Yomo took 5.0, health 15.0/20.0"));
    }

    /** YamoriV1's 4th attack (spikes) stuns mob for 10 ticks from its hit, the last step; the first three swing at nothing. */
    private static String[] stunWithSpikes(String ghoul, String mob) {
        return GameSession.concat(GameSession.ghoul(ghoul, "yamoriv1", 500),
            "pos " + ghoul + " 0 64 0 0", "spawn zombie " + mob + " 0 64 -2",
            "press toggle_kagune", "tick 45",
            "press attack", "tick 35", "press attack", "tick 35", "press attack", "tick 35",
            "pos " + mob + " 0 64 2", "press attack", "tick 17");
    }

    @Test
    void stunPinsAMobAndRestoresItsAi() {
        String out = GameSession.run(GameSession.concat(stunWithSpikes("Tsukiyama", "StunZed"), "status StunZed",
            "pos StunZed 3 64 3", "tick", "status StunZed", "tick 9", "status StunZed"));
        assertEquals(1, GameSession.count(out, "[hurt] StunZed took 8.0"));
        assertTrue(out.contains("[status StunZed] pos 0.0 64.0 2.0 yaw 0.0 velocity 0.000 0.000 0.000"));
        assertTrue(out.contains("[status StunZed] noAi true"));
        // Moved while stunned: pulled back to the lock point.
        assertEquals(3, GameSession.count(out, "[status StunZed] pos 0.0 64.0 2.0"));
        // Ended: AI back, navigation stopped once at the stun and once on each of its 10 ticks.
        assertTrue(out.strip().endsWith("[status StunZed] noAi false, navigation stopped 11 times"));
    }

    @Test
    void stunnedMobGetsItsAiBackWhenItsChunkLoadsAfterTheStun() {
        String out = GameSession.run(GameSession.concat(stunWithSpikes("Kanou", "UnloadZed"), "unload UnloadZed",
            "tick 20", "load UnloadZed", "tick", "status UnloadZed"));
        assertEquals(1, GameSession.count(out, "[hurt] UnloadZed took 8.0"));
        assertTrue(out.contains("[status UnloadZed] noAi false"), out);
    }

    @Test
    void regenerationWaitsForThePveAndPvpDelays() {
        // 10000 RC is tier 3: 3 health a second, 1.5 per 10-tick pulse; max health 20 x 1.6 = 32.
        String out = GameSession.run("join Uta op", "join Mado", "run Uta ghoulcraft ghoul Uta",
            "run Uta ghoulcraft human Mado", "run Uta ghoulcraft rc set Uta 10000", "spawn zombie RegenZed 0 64 2",
            "tick 2", "hit RegenZed Uta mob", "tick 8", "status Uta", "tick 10", "status Uta",
            "hit Mado Uta mob", "tick 90", "status Uta", "tick 10", "status Uta");
        // Mob hit at tick 2: the pulse at 10 is inside the 10-tick delay, the one at 20 heals.
        // Player hit at tick 20: no healing through tick 110, the pulse at 120 heals.
        assertEquals(List.of("27.0", "28.5", "23.5", "25.0"), out.lines()
            .filter(l -> l.startsWith("[status Uta] health ")).map(l -> l.split("[ /]")[3]).toList());
        assertTrue(out.contains("[hurt] Uta took 5.0, health 27.0/32.0"));
        assertTrue(out.contains("[hurt] Uta took 5.0, health 23.5/32.0"));
    }

    @Test
    void maxHealthFollowsRcForGhoulsOnly() {
        String out = GameSession.run("join Juuzou op", "join Shino", "spawn zombie HpZed 0 64 2",
            "run Juuzou ghoulcraft ghoul Juuzou", "run Juuzou ghoulcraft human Shino", "status Juuzou",
            "hit HpZed Juuzou mob",
            "run Juuzou ghoulcraft rc set Juuzou 3000", "status Juuzou",
            "run Juuzou ghoulcraft rc set Juuzou 65000", "status Juuzou", "leave Juuzou", "join Juuzou op",
            "status Juuzou", "run Juuzou ghoulcraft rc set Juuzou 0", "status Juuzou",
            "run Juuzou ghoulcraft rc set Shino 65000", "status Shino");
        assertTrue(out.contains("[status Juuzou] health 20.0/20.0"));
        // 15/20 keeps its 75%: tier 2 is x1.4 (28), tier 7 is x2.4 (48), back to 20 at 0 RC.
        assertTrue(out.contains("[status Juuzou] health 21.0/28.0"));
        // A rejoin keeps the damaged health against the boosted maximum.
        assertEquals(2, GameSession.count(out, "[status Juuzou] health 36.0/48.0"));
        assertTrue(out.contains("[status Juuzou] health 15.0/20.0"));
        // A human's RC gives no bonus.
        assertTrue(out.contains("[status Shino] health 20.0/20.0"));
    }

    @Test
    void deathsDropFleshMeatAndShards() {
        String out = GameSession.run("join Rize op", "join Banjou", "join Akira",
            "run Rize ghoulcraft ghoul Banjou", "run Rize ghoulcraft human Akira",
            "spawn villager DropVil 1 64 2", "spawn zombie DropZed 3 64 3", "pos Banjou 5 64 5", "pos Akira 7 64 7",
            "kill DropVil", "kill DropZed", "kill Banjou", "kill Akira");
        assertDrop(GameSession.after(out, "kill DropVil"), "ghoulcraft:human_flesh", "1.0 64.0 2.0", 1, 3);
        assertFalse(GameSession.after(out, "kill DropZed").contains("[drop]"));
        String ghoul = GameSession.after(out, "kill Banjou");
        assertDrop(ghoul, "ghoulcraft:ghoul_meat", "5.0 64.0 5.0", 1, 3);
        assertDrop(ghoul, "ghoulcraft:ghoul_shard", "5.0 64.0 5.0", 3, 10);
        assertFalse(ghoul.contains("human_flesh"));
        String human = GameSession.after(out, "kill Akira");
        assertDrop(human, "ghoulcraft:human_flesh", "7.0 64.0 7.0", 1, 3);
        assertFalse(human.contains("ghoul_"));
    }

    @Test
    void eatingFollowsTheEatersRole() {
        String out = GameSession.run("join Itori op", "join Hide", "run Itori ghoulcraft ghoul Itori",
            "run Itori ghoulcraft human Hide", "run Itori ghoulcraft rc set Itori 990",
            "eat Hide ghoulcraft:human_flesh", "status Hide",
            "eat Itori minecraft:bread", "tick", "show", "status Itori",
            "eat Itori ghoulcraft:human_flesh", "status Itori",
            "eat Itori ghoulcraft:ghoul_meat", "status Itori");
        // A human eating flesh: the meal is undone, with hunger VIII and nausea for 160 ticks, no RC.
        String human = GameSession.after(out, "status Hide");
        assertTrue(human.contains("effects minecraft:hunger amplifier 7 160t, minecraft:nausea amplifier 0 160t\n"), human);
        assertTrue(human.contains("food 20 saturation 5.0") && human.contains("rc 0"), human);
        // A ghoul eating bread: undone (also on the client's display), plus weakness; no RC.
        assertTrue(GameSession.after(out, "show").contains("food 20 saturation 5.00"));
        String bread = GameSession.after(out, "status Itori");
        assertTrue(bread.contains("minecraft:hunger amplifier 7 159t, minecraft:nausea amplifier 0 159t, "
            + "minecraft:weakness amplifier 0 159t"), bread);
        assertTrue(bread.contains("food 20 saturation 5.0") && bread.contains("rc 990"), bread);
        // Flesh feeds a ghoul (5 + 8 x 0.8 x 2 = 17.8 saturation) and gives 5 RC; ghoul meat 15 RC,
        // which reaches tier 1 (max health 24).
        assertEquals(1, GameSession.count(out, "[actionbar Itori] RC Cells: 995 (D)"));
        assertTrue(out.contains("[status Itori] food 20 saturation 17.8"));
        assertEquals(1, GameSession.count(out, "[actionbar Itori] RC Cells: 1010 (C)"));
        assertTrue(out.contains("[status Itori] health 24.0/24.0"));
        assertFalse(human.contains("RC Cells") || out.contains("[actionbar Hide]"));
    }
}
