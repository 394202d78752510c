package name.modid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
