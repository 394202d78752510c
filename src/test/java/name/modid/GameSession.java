package name.modid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.host.Host;
import net.minecraft.host.Session;

/**
 * Runs host actions through the game session, as `./session` does, and returns what it printed.
 */
final class GameSession {
    private GameSession() {}

    /** Runs the lines on a fresh world. */
    static String run(String... lines) {
        try {
            return run(Files.createTempDirectory("ghoulcraft-world"), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the lines on the given world folder, then stops the server (saving). */
    static String run(Path world, String... lines) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream previous = Host.out;
        Host.out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        try {
            Session session = new Session(world);
            for (String line : lines) {
                session.handle(line);
            }
            session.close();
        } finally {
            Host.out = previous;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** How many printed lines contain text. */
    static long count(String out, String text) {
        return out.lines().filter(l -> l.contains(text)).count();
    }

    /** What was printed after the first echo of action, up to the next echoed action. */
    static String after(String out, String action) {
        int start = out.indexOf("> " + action + "\n");
        if (start < 0) throw new AssertionError("no " + action + " in:\n" + out);
        start += action.length() + 3;
        int end = out.indexOf("\n> ", start - 1);
        return end < 0 ? out.substring(start) : out.substring(start, end + 1);
    }

    /** What the n-th `show` (from 1) printed. */
    static String show(String out, int n) {
        String text = out.split("> show\n")[n];
        int next = text.indexOf("\n> ");
        return next < 0 ? text : text.substring(0, next);
    }

    /** NAME joins as op and makes itself a ghoul with that kagune type and RC. */
    static String[] ghoul(String name, String type, int rc) {
        return new String[] {"join " + name + " op", "run " + name + " ghoulcraft ghoul " + name,
                "run " + name + " ghoulcraft kagune set " + name + " " + type,
                "run " + name + " ghoulcraft rc set " + name + " " + rc};
    }

    static String[] concat(String[] head, String... tail) {
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
