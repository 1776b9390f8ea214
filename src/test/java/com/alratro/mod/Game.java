/*
 * Wraps ExampleHost for tests: output goes to an in-memory UTF-8 buffer, and boot and play return
 * and clear everything printed since the last such call, so each assertion sees only its own step.
 * file writes a file under the game dir, creating its folders, and returns this so writes chain
 * before boot or play.
 */
package com.alratro.mod;

import com.alratro.example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The example host on a game dir of the test's, handing back what each step prints. */
final class Game {
    static final String PACK = "datapacks/p/data/alratro/config/alratro_config.json";
    static final String CONFIG = "config/alratro-common.toml";

    final Path dir;
    final ExampleHost host;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    Game(Path dir) {
        this.dir = dir;
        this.host = new ExampleHost(dir, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    Game file(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    String boot() throws Exception {
        host.boot();
        return take();
    }

    /** Plays the lines and returns all they printed. */
    String play(String... lines) throws Exception {
        for (String line : lines) {
            host.line(line);
        }
        return take();
    }

    /** The camera line printed last. */
    static String camera(String printed) {
        // Cuts from the last "camera " to the end minus one line separator, so printed must end
        // with a camera line, as each boot and each play of at least one line does.
        return printed.substring(printed.lastIndexOf("camera "), printed.length() - System.lineSeparator().length());
    }

    private String take() {
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }
}
