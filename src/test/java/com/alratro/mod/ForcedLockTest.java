/*
 * Checks a forced lock from the config file: boot already shows the locked front view, and F5
 * sends the punishment command with %player% replaced by Dev while the view stays locked. A pack
 * command starting with a slash runs as a mod command instead of going out as chat, and a
 * temporary perspective overrides the lock without punishment. The second test switches the lock
 * through a pack reload.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForcedLockTest {
    /**
     * The default player's locked front view: eye at 65.62, camera at z 4, turned to yaw 180.
     */
    static final String FRONT = "camera THIRD_PERSON_FRONT 0.00 65.62 4.00 yaw 180.00 pitch 0.00";

    @Test
    void theLockHoldsAndPunishesUntilATemporaryPerspectiveFreesIt(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.CONFIG, "[general]\nforcePerspective = true\nlockPerspective = \"T2\"\n"
                + "punishmentSwitch = true\ncommand = \"say %player% stop\"\n");
        assertEquals(FRONT, Game.camera(game.boot()));

        String printed = game.play("F5");
        assertTrue(printed.startsWith("<Dev> say Dev stop"), printed);
        assertEquals(FRONT, Game.camera(printed));

        // The new command takes effect after /reload, before the next F5.
        game.file(Game.PACK, "{\"command\": \"/Summer XTJL F5 help\"}").play("/reload");
        printed = game.play("F5");
        assertTrue(printed.startsWith("[chat] §6=== AlraTro F5 Mod 帮助信息 ==="), printed);
        assertTrue(printed.contains("[chat]   §f锁定视角: 第三人称前方 (T2)"));
        assertEquals(FRONT, Game.camera(printed));

        String first = "camera FIRST_PERSON 0.00 65.62 0.00 yaw 0.00 pitch 0.00";
        assertEquals(first, Game.camera(game.play("/Summer XTJL F5 set @p F")));
        assertEquals(first + System.lineSeparator(), game.play("F5"), "no punishment while the temporary perspective holds");
    }

    @Test
    void aLockChangedOnReloadHoldsWithItsOwnOffset(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.PACK, "{\"forcePerspective\": true, \"lockPerspective\": \"T\"}");
        game.boot();
        assertEquals("camera THIRD_PERSON_BACK 1.65 65.32 -3.28 yaw -10.00 pitch 0.00", Game.camera(game.play("F5")));

        game.file(Game.PACK, "{\"forcePerspective\": true, \"lockPerspective\": \"T2\"}");
        assertEquals(FRONT, Game.camera(game.play("/reload", "wait")));
    }
}
