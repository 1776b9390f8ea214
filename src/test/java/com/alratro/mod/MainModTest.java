/*
 * Boots a game with System.err sent into a buffer and restored in finally even if boot throws,
 * then checks that the COMMON spec registered is the very Config.SPEC object, that setup logged
 * the config state to standard error, and that the first frame is the plain first-person view.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainModTest {
    @Test
    void loadsWithItsConfigAndSetup(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // autoFlush true, so each log line reaches the buffer at once.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        String printed;
        try {
            printed = new Game(dir).boot();
        } finally {
            System.setErr(err);
        }

        assertSame(Config.SPEC, ModLoadingContext.get().configs.get(ModConfig.Type.COMMON));
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("强制视角: false"), "setup logs the config state");
        assertEquals("camera FIRST_PERSON 0.00 65.62 0.00 yaw 0.00 pitch 0.00", Game.camera(printed));
    }
}
