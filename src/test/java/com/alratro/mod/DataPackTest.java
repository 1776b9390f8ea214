/*
 * Shows pack values layered over config/alratro-common.toml: keys the pack sets win, keys it
 * leaves out come from the file, and an empty pack object hands every value back to the file. Pack
 * changes take effect on /reload and on a respawn; camera checks after /reload play two wait
 * lines, 40 more ticks, before reading the frame. The last test lets 200 ticks pass and respawns
 * first, then checks a reload still reaches the camera.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataPackTest {
    @Test
    void packOverridesTheConfigFileAtStartAndOnReload(@TempDir Path dir) throws Exception {
        Game game = new Game(dir)
                .file(Game.CONFIG, "[general]\nlockPerspective = \"T2\"\nperspective_parameters_T = \"0 5 0 0 0\"\n")
                .file(Game.PACK, "{\"perspective_parameters_T\": \"0 1 0 0 0\"}");
        game.boot();

        assertTrue(Config.isUsingDataPackConfig());
        assertEquals("T2", Config.getLockPerspective(), "a key the pack leaves out comes from the file");
        // Pack T 0 1 0 0 0 lifts the eye from 65.62 to 66.62, not the 70.62 the file's 0 5 0 0 0
        // would give.
        assertEquals("camera THIRD_PERSON_BACK 0.00 66.62 -4.00 yaw 0.00 pitch 0.00", Game.camera(game.play("F5")));

        game.file(Game.PACK, "{\"perspective_parameters_T\": \"0 3 0 0 0\"}");
        assertEquals("camera THIRD_PERSON_BACK 0.00 68.62 -4.00 yaw 0.00 pitch 0.00", Game.camera(game.play("/reload", "wait", "wait")));

        game.file(Game.PACK, "{\"perspective_parameters_T\": \"0 2 0 0 0\"}");
        game.play("respawn");
        assertEquals("0 2 0 0 0", Config.getPerspectiveParamsT(), "a respawn reloads the pack");

        game.file(Game.PACK, "{}");
        game.play("/reload");
        assertFalse(Config.isUsingDataPackConfig());
        assertEquals("0 5 0 0 0", Config.getPerspectiveParamsT(), "without a pack the file's values are back");
    }

    @Test
    void keysLeftOutOfAReloadedPackNoLongerOverride(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.PACK, "{\"forcePerspective\": true, \"punishmentSwitch\": true, \"command\": \"no F5 for %player%\"}");
        game.boot();

        game.file(Game.PACK, "{\"command\": \"still no F5 for %player%\"}").play("/reload");
        // Only command is left after the reload, so forcing and punishment from the first pack are
        // gone: F5 prints just the default back camera line.
        assertEquals("camera THIRD_PERSON_BACK 1.65 65.32 -3.28 yaw -10.00 pitch 0.00" + System.lineSeparator(), game.play("F5"));
        assertTrue(game.play("/Summer XTJL F5 debug").contains("[chat] §7数据包强制视角: §c未设置"));
    }

    @Test
    void configChangesApplyAgainSoonAfterARespawn(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.PACK, "{\"perspective_parameters_T\": \"0 1 0 0 0\"}");
        game.boot();
        game.play("F5");
        game.play(Collections.nCopies(10, "wait").toArray(String[]::new));
        game.play("respawn");

        game.file(Game.PACK, "{\"perspective_parameters_T\": \"0 3 0 0 0\"}");
        assertEquals("camera THIRD_PERSON_BACK 0.00 68.62 -4.00 yaw 0.00 pitch 0.00", Game.camera(game.play("/reload", "wait", "wait")));
    }
}
