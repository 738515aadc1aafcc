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

/**
 * Starts the game stand-in with the mod the way the README's start command does (the launcher in a
 * fresh JVM), types the given commands, then quit, and returns every line it printed.
 */
public final class GameHarness {

    private GameHarness() {
    }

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
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        ProcessBuilder builder = new ProcessBuilder(java.toString(), "-Dfabric.configDir=" + configDir,
            "-cp", classPath, "net.fabricmc.loader.launch.Knot").redirectErrorStream(true);
        List<String> lines = new ArrayList<>();
        try {
            Process process = builder.start();
            try (Writer in = process.outputWriter(StandardCharsets.UTF_8)) {
                for (String command : commands) {
                    in.write(command + "\n");
                }
                in.write("quit\n");
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                }
            }
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IllegalStateException("the game did not stop: " + lines);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /**
     * The lines printed after the command's own "[ok]" line of the given earlier command, up to the end.
     */
    public static List<String> after(List<String> lines, String command) {
        int index = lines.indexOf("[ok] " + command);
        if (index < 0) {
            throw new AssertionError("command never finished: " + command + "\n" + String.join("\n", lines));
        }
        return lines.subList(index + 1, lines.size());
    }
}
