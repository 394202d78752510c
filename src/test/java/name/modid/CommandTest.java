/*
 * Drives each /ghoulcraft subcommand through a fresh GameSession and checks the chat feedback, the
 * command result, the error text and the player's status or client cache that follow. The private
 * run helper cuts the session output into one string per input line, so each test reads out[i] for
 * the i-th line it passed; any test that adds or removes a line must shift the indexes of every
 * later assertion.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Covers the jobs: each /ghoulcraft subcommand with its failures, and tab completion.
class CommandTest {
    /** Runs the lines; element i is what line i printed (after its echo). */
    private static String[] run(String... lines) {
        // Output is split on each newline followed by "> ". The leading "\n" lets the first line's
        // echo match too, which leaves an empty element before it. Trailing newlines are stripped
        // so the last element ends with its own output.
        String[] parts = ("\n" + GameSession.run(lines)).replaceAll("\n+$", "").split("\n> ");
        // Fails if a line printed no echo or if some output line itself begins with "> ", since
        // either would misalign out[i].
        assertEquals(lines.length + 1, parts.length);
        // Drops the empty element before the first echo, so out[0] belongs to the first input
        // line.
        return java.util.Arrays.copyOfRange(parts, 1, parts.length);
    }

    @Test
    void roleSubcommandsSetTheRole() {
        String[] out = run("join Kaya op", "join Koma", "run Kaya ghoulcraft ghoul Koma", "status Koma",
            "run Kaya ghoulcraft human Koma", "status Koma", "run Kaya ghoulcraft role set Koma GHOUL", "status Koma",
            "run Kaya ghoulcraft role set Koma humna", "status Koma", "run Kaya ghoulcraft ghoul Nobody");
        // out[0] and out[1] are the two joins, so out[2] is the ghoul command and out[3] its
        // status.
        assertTrue(out[2].contains("[chat Kaya] Set Koma to Ghoul\nresult 1"));
        assertTrue(out[3].contains("role ghoul eye "));
        assertTrue(out[4].contains("[chat Kaya] Set Koma to Human\nresult 1"));
        assertTrue(out[5].contains("role human eye -1 kagune none rc 0 "));
        assertTrue(out[6].contains("Set Koma to Ghoul") && out[7].contains("role ghoul eye "));
        // Any word other than "ghoul" makes the player human.
        assertTrue(out[8].contains("Set Koma to Human") && out[9].contains("role human eye -1"));
        // Nobody never joined, so the player argument fails to parse and prints an error instead
        // of chat.
        assertTrue(out[10].contains("error No player was found"), out[10]);
    }

    @Test
    void kaguneSubcommandsCheckTheNameAndTheRole() {
        String[] out = run("join Kuki op", "join Shuu", "run Kuki ghoulcraft ghoul Kuki",
            "run Kuki ghoulcraft rc set Kuki 500", "press toggle_kagune", "tick 45",
            "run Kuki ghoulcraft kagune set Kuki YamoriV1", "status Kuki",
            "run Kuki ghoulcraft kagune set Kuki rinkaku", "status Kuki",
            "run Kuki ghoulcraft human Shuu", "run Kuki ghoulcraft kagune set Shuu kanekiv2", "status Shuu",
            "run Kuki ghoulcraft kagune remove Kuki", "status Kuki");
        // Setting a type forces an active kagune off and stores the canonical name.
        assertTrue(out[6].contains("[chat Kuki] Set Kuki to YamoriV1 (Epic)\nresult 1"), out[6]);
        // After "tick 45" the kagune is active, so setting a type sends it into DEACTIVATING, and
        // "YamoriV1" is stored as "yamoriv1".
        assertTrue(out[7].contains("kagune yamoriv1 rc 500 state DEACTIVATING "), out[7]);
        assertTrue(out[8].contains("[chat Kuki] Unknown Kagune. Valid types: kanekiv2, yamoriv1\nresult 0"));
        assertTrue(out[9].contains("kagune yamoriv1 "));
        assertTrue(out[11].contains("[chat Kuki] That player is not a ghoul. Use /ghoulcraft ghoul <player> first.\nresult 0"));
        assertTrue(out[12].contains("role human eye -1 kagune none "));
        // out[13] is "kagune remove", which resets Kuki to human with no kagune and 0 RC.
        assertTrue(out[13].contains("[chat Kuki] Set Kuki to Human\nresult 1"));
        assertTrue(out[14].contains("role human eye -1 kagune none rc 0 "));
    }

    @Test
    void rcSubcommandsReportClampAndRefuseNegativeSets() {
        String[] out = run("join Ayato op", "run Ayato ghoulcraft ghoul Ayato", "run Ayato ghoulcraft rc set Ayato 1200",
            "run Ayato ghoulcraft rc add Ayato 1800", "run Ayato ghoulcraft rc get Ayato",
            "run Ayato ghoulcraft rc set Ayato -5", "run Ayato ghoulcraft rc add Ayato -5000", "tick 1", "show");
        // 1200 RC is rating C; the add then gives 1200 + 1800 = 3000, which is rating B.
        assertTrue(out[2].contains("[chat Ayato] Set Ayato to 1200 RC (C)\nresult 1200"));
        assertTrue(out[3].contains("[chat Ayato] Set Ayato to 3000 RC (B)\nresult 3000"));
        assertTrue(out[4].contains("[chat Ayato] Ayato: 3000 RC (B)\nresult 3000"));
        // The argument parser rejects a negative set before the command runs, so no chat line
        // appears.
        assertTrue(out[5].contains("error Integer must not be less than 0, found -5"), out[5]);
        assertFalse(out[5].contains("[chat"));
        // Adding -5000 to 3000 clamps to 0 rather than going negative, and out[8] shows the client
        // cache agreeing one tick later.
        assertTrue(out[6].contains("[chat Ayato] Set Ayato to 0 RC (Unrated)\nresult 0"));
        assertTrue(out[8].contains("cache role ghoul rc 0 "));
    }

    @Test
    void nonOpsHaveNoCommand() {
        String[] out = run("join Akira op", "join Mado", "run Akira ghoulcraft human Mado",
            "run Mado ghoulcraft ghoul Mado", "status Mado", "tab Mado ghoulcraft ");
        // Mado is not an op, so the command is unknown to him, his role stays human and tab
        // completion offers nothing.
        assertTrue(out[3].contains("error Unknown"), out[3]);
        assertTrue(out[4].contains("role human "));
        assertTrue(out[5].endsWith("\ncompletions: "), out[5]);
    }

    @Test
    void tabCompletesSubcommandsKaguneNamesAndPlayers() {
        String[] out = run("join Juuzou op", "join Suzuya", "tab Juuzou ghoulcraft ",
            "tab Juuzou ghoulcraft kagune set Suzuya ", "tab Juuzou ghoulcraft kagune set Suzuya ya",
            "tab Juuzou ghoulcraft rc get ", "tab Juuzou ghoulcraft role set Suzuya ");
        assertTrue(out[2].contains("completions: ghoul, human, kagune, rc, role"), out[2]);
        assertTrue(out[3].contains("completions: kanekiv2, yamoriv1"));
        // The typed prefix "ya" filters the kagune names down to one.
        assertTrue(out[4].endsWith("\ncompletions: yamoriv1"), out[4]);
        assertTrue(out[5].contains("Juuzou") && out[5].contains("Suzuya"), out[5]);
        assertTrue(out[6].contains("completions: ghoul, human"));
    }
}
