/*
 * Runs scripted sessions through GameSession and checks the printed transcript. Each test passes
 * command strings to GameSession.run. It then cuts the output at an echoed command such as ">
 * restart", or pulls one player's status line with roleLine, and matches substrings or regular
 * expressions against the result. The migration test writes a role file into a fresh temporary
 * world before the run and reads it back afterwards, keying entries by the UUIDs from uuid.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Covers the jobs: first join, roles kept across a restart, old role data migrated, respawn clean-up.
class RoleTest {
    @Test
    void firstJoinRollsSyncsAndWelcomesOnce() {
        // Splitting at the echoed leave gives two halves, the first session and the rejoin, which
        // the loop below checks alike.
        String[] halves = GameSession.run("join Amon", "tick 1", "status Amon", "show",
            "leave Amon", "join Amon", "tick 1", "status Amon", "show").split("> leave Amon");
        String first = halves[0];
        // The type is read from the welcome text, and neither ghoul message means a human;
        // "[YamoriV1 - Epic]", for example, gives yamoriv1.
        String type = first.contains("[chat Amon] You are a Ghoul! [KanekiV2 - Legendary]") ? "kanekiv2"
            : first.contains("[chat Amon] You are a Ghoul! [YamoriV1 - Epic]") ? "yamoriv1" : "none";
        String role = type.equals("none") ? "human" : "ghoul";
        if (role.equals("human")) {
            assertTrue(first.contains("[chat Amon] You are a Human!"), first);
        }
        // The client reports its own type names, so kanekiv2 maps to KANEKI4, yamoriv1 to KAGUNE2
        // and no kagune to "-".
        String clientType = type.equals("kanekiv2") ? "KANEKI4" : type.equals("yamoriv1") ? "KAGUNE2" : "-";
        // Both halves must show the same role, type and rc 0, so a rejoin may not reroll.
        for (String half : halves) {
            assertTrue(half.contains("[status Amon] role " + role + " eye "), half);
            assertTrue(half.contains(" kagune " + type + " rc 0 "), half);
            assertTrue(half.contains("cache role " + role + " rc 0 "), half);
            assertTrue(half.contains(" type " + clientType + " kagune "), half);
        }
        // The rejoin must not repeat any welcome.
        assertFalse(halves[1].contains("You are a"));
    }

    @Test
    void rolesSurviveARestart() {
        String out = GameSession.run("join Yomo op", "join Itori", "run Yomo ghoulcraft ghoul Yomo",
            "run Yomo ghoulcraft kagune set Yomo yamoriv1", "run Yomo ghoulcraft rc set Yomo 700",
            "run Yomo ghoulcraft human Itori", "status Yomo", "restart", "join Yomo", "join Itori",
            "tick 1", "status Yomo", "status Itori", "show");
        String after = out.substring(out.indexOf("> restart"));
        // roleLine takes Yomo's first status line in each part, so this is the pre-restart status
        // and the later call gets the post-restart one; comparing whole lines also checks that the
        // rolled eye digit is kept.
        String before = roleLine(out.substring(0, out.indexOf("> restart")), "Yomo");
        assertTrue(before.matches("role ghoul eye [01] kagune yamoriv1 rc 700 .*"), before);
        assertEquals(before, roleLine(after, "Yomo"));
        assertTrue(after.contains("[status Itori] role human eye -1 kagune none rc 0 "));
        assertTrue(after.contains("cache role ghoul rc 700 "));
        assertFalse(after.contains("You are a"));
    }

    @Test
    void oldRoleDataIsMigrated() throws IOException {
        // Ghoul A: eye 7, no type, no RC; ghoul B: eye 7, legacy type name, negative RC; C: human.
        String[] expectA = {"eye [01] kagune (kanekiv2|yamoriv1)", "eye 7 kagune (kanekiv2|yamoriv1)", "eye 7 kagune none"};
        String[] expectB = {"eye [01] kagune kanekiv2", "eye 7 kagune kanekiv2", "eye 7 kagune kanekiv2"};
        for (int version = 0; version <= 2; version++) {
            Path world = Files.createTempDirectory("ghoulcraft-world");
            Files.createDirectories(world.resolve("data"));
            String a = uuid("Banjo"), b = uuid("Rize"), c = uuid("Hinami");
            // Version 0 is written with no dataVersion key at all.
            String json = "{" + (version == 0 ? "" : "\"dataVersion\": " + version + ",")
                + "\"roles\": {\"" + a + "\": true, \"" + b + "\": true, \"" + c + "\": false},"
                + "\"eyeVariants\": {\"" + a + "\": 7, \"" + b + "\": 7},"
                + "\"kaguneTypes\": {\"" + b + "\": \"KANEKI4\"}, \"rcCells\": {\"" + b + "\": -50}}";
            Path file = world.resolve("data/ghoulcraft_roles.json");
            Files.writeString(file, json, StandardCharsets.UTF_8);
            String out = GameSession.run(world, "join Banjo", "join Rize", "join Hinami",
                "status Banjo", "status Rize", "status Hinami");
            assertFalse(out.contains("You are a"), out);
            assertTrue(roleLine(out, "Banjo").matches("role ghoul " + expectA[version] + " rc 0 .*"), out);
            // Rize's stored -50 RC must read back as rc 0.
            assertTrue(roleLine(out, "Rize").matches("role ghoul " + expectB[version] + " rc 0 .*"), out);
            assertTrue(roleLine(out, "Hinami").startsWith("role human eye -1 kagune none rc 0 "), out);
            assertTrue(Files.readString(file).contains("\"dataVersion\": 3"));
        }
    }

    @Test
    void respawnEndsTheKaguneAndResyncs() {
        // The resync sends cooldowns that are ready now, which the client anchors at its game time (45).
        String out = GameSession.run("join Eto op", "run Eto ghoulcraft ghoul Eto",
            "run Eto ghoulcraft rc set Eto 500", "press toggle_kagune", "tick 45", "status Eto", "show",
            "kill Eto", "respawn Eto", "tick 1", "status Eto", "show");
        String[] halves = out.split("> kill Eto");
        // Before the death the kagune state reads IDLE with every cooldown ready at 0; after the
        // respawn it must read INACTIVE.
        assertTrue(halves[0].contains(" state IDLE "), halves[0]);
        assertTrue(halves[0].contains("ability ready 0 0 0 "));
        assertTrue(halves[1].contains(" state INACTIVE "), halves[1]);
        assertTrue(halves[1].contains("cache role ghoul rc 500 ability ready 45 45 45 "), halves[1]);
    }

    /**
     * Returns the rest of the first "[status name]" line, up to its end since . does not match a
     * newline, and fails with the whole transcript if there is none; name enters the regex
     * unescaped.
     */
    private static String roleLine(String out, String name) {
        Matcher m = Pattern.compile("\\[status " + name + "\\] (role .*)").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    private static String uuid(String name) {
        // A type 3 (MD5) UUID of "OfflinePlayer:" plus the name, the form Minecraft uses for
        // offline-mode players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
