package com.vallalor.testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Starts the game stand-in with the mod the way the README's start command does (the launcher in a
 * fresh JVM), types the given commands, then quit, and returns every line it printed.
 */
public final class GameHarness {

    /** Opens the menu and waits for its opening animation, so clicks land on the settled layout. */
    public static final String[] OPEN_MENU = {"key RIGHT_SHIFT", "render", "wait 300", "render"};

    private GameHarness() {
    }

    /**
     * A new temporary folder per game keeps saved config from leaking between runs.
     */
    public static Path freshConfigDir() {
        try {
            return Files.createTempDirectory("baltika-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> play(String... commands) {
        return play(freshConfigDir(), commands);
    }

    public static List<String> play(Path configDir, String... commands) {
        // Under Maven Surefire, java.class.path can hold only its booter jar, so Surefire's test
        // class path is read first.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        // Runs the same Java as the tests, points the config folder at configDir and merges stderr
        // so failures show up in the returned lines.
        ProcessBuilder builder = new ProcessBuilder(java.toString(), "-Dfabric.configDir=" + configDir,
            "-cp", classPath, "net.fabricmc.loader.launch.Knot").redirectErrorStream(true);
        List<String> lines = new ArrayList<>();
        try {
            Process process = builder.start();
            // All commands are written up front; closing the writer ends the game's input after
            // quit.
            try (Writer in = process.outputWriter(StandardCharsets.UTF_8)) {
                for (String command : commands) {
                    in.write(command + "\n");
                }
                // quit is always appended so the game ends even when the commands don't stop it.
                in.write("quit\n");
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // Reads until the game closes its output, which normally means it has exited.
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                }
            }
            // A game still running after 60 seconds is killed and the test fails with everything
            // it printed.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IllegalStateException("the game did not stop: " + lines);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // failure.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /**
     * Plays the commands in the folder and returns what each printed, one list a command; no command may fail.
     */
    public static List<List<String>> playEach(Path configDir, String... commands) {
        List<String> lines = play(configDir, commands);
        List<List<String>> out = new ArrayList<>();
        List<String> current = null;
        for (String line : lines) {
            // Startup output before [ready] belongs to no command and is skipped.
            if (line.equals("[ready]")) {
                current = new ArrayList<>();
            } else if (current != null && line.startsWith("[ok] ")) {
                out.add(current);
                current = new ArrayList<>();
            } else if (current != null) {
                // Any [error] line fails the test with the whole log.
                assertFalse(line.startsWith("[error]"), String.join("\n", lines));
                current.add(line);
            }
        }
        // Exactly one [ok] per typed command; quit must not print one.
        assertEquals(commands.length, out.size(), String.join("\n", lines));
        return out;
    }

    /** Whether the text was drawn among the lines. */
    public static boolean drawn(List<String> lines, String text) {
        // The closing quote requires the drawn string to equal text, not merely start with it.
        return lines.stream().anyMatch(line -> line.startsWith("[draw] text \"" + text + "\""));
    }

    /** The first line drawn in the world, or "" when there is none. */
    public static String world(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("[world] ")).findFirst().orElse("");
    }

    /** Commands typed in one game, given one by one or in groups; play returns each command's printed lines. */
    public static final class Script {
        private final List<String> commands = new ArrayList<>();

        public Script then(Object... parts) {
            for (Object part : parts) {
                // String arrays such as OPEN_MENU are flattened; any part that is neither a
                // String[] nor a String throws ClassCastException.
                if (part instanceof String[] many) {
                    commands.addAll(List.of(many));
                } else {
                    commands.add((String) part);
                }
            }
            return this;
        }

        /** Adds the commands and returns the index of the last, whose output the test reads. */
        public int mark(String... more) {
            then((Object[]) more);
            // This index is the command's position in the list that play returns.
            return commands.size() - 1;
        }

        public List<List<String>> play() {
            return play(freshConfigDir());
        }

        public List<List<String>> play(Path configDir) {
            return playEach(configDir, commands.toArray(String[]::new));
        }
    }
}
