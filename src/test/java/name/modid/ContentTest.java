package name.modid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Covers the job "content registered": the creative tab and its items, the mod's sounds, the two foods.
class ContentTest {
    @Test
    void creativeTabListsTheModItemsInOrder() {
        String out = GameSession.run("creative");
        assertTrue(out.contains("tab GhoulCraft: ghoulcraft:human_flesh, ghoulcraft:ghoul_meat, ghoulcraft:ghoul_shard\n"));
    }

    @Test
    void kaguneJobsPlayTheModSounds() {
        String out = GameSession.run("join Uta op", "run Uta ghoulcraft ghoul Uta",
            "run Uta ghoulcraft kagune set Uta yamoriv1", "run Uta ghoulcraft rc set Uta 1000",
            "press toggle_kagune", "tick 45", "press kagune_ability_1", "tick 40", "press toggle_kagune", "tick 5");
        int activate = out.indexOf("[sound] ghoulcraft:kagune_activate at 0.0 64.0 0.0");
        int attack = out.indexOf("[sound] ghoulcraft:kagune_attack at 0.0 64.0 0.0");
        int disable = out.indexOf("[sound] ghoulcraft:kagune_disable at 0.0 64.0 0.0");
        assertTrue(activate >= 0 && activate < attack && attack < disable, out);
    }

    @Test
    void fleshAndMeatAreFoodsTheShardIsNot() {
        // A ghoul: human flesh (8 nutrition, 0.8 saturation modifier) adds 12.8 saturation and 5 RC,
        // ghoul meat 15 RC; the shard has no food properties, so eating it does nothing.
        String out = GameSession.run("join Renji op", "run Renji ghoulcraft ghoul Renji",
            "eat Renji ghoulcraft:human_flesh", "status Renji", "eat Renji ghoulcraft:ghoul_meat",
            "eat Renji ghoulcraft:ghoul_shard", "status Renji");
        assertTrue(out.contains("[actionbar Renji] RC Cells: 5 (Unrated)"));
        assertTrue(out.contains("[status Renji] food 20 saturation 17.8"));
        assertTrue(out.contains("[actionbar Renji] RC Cells: 20 (Unrated)"));
        String shard = out.substring(out.indexOf("> eat Renji ghoulcraft:ghoul_shard"));
        assertFalse(shard.contains("error") || shard.contains("[actionbar"), shard);
        assertTrue(shard.contains(" rc 20 "));
    }
}
