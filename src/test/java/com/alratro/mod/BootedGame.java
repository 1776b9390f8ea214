package com.alratro.mod;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** One game for all tests of a class, each of which sets up the state it needs. */
abstract class BootedGame {
    @TempDir
    static Path dir;
    static Game game;

    /**
     * All tests of a class share one game and one temp dir.
     */
    @BeforeAll
    static void boot() throws Exception {
        game = new Game(dir);
        game.boot();
    }
}
