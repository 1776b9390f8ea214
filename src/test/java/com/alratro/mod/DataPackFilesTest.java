/*
 * Covers the pack file at Game.PACK: an invalid lock reads back as F while its other keys still
 * apply, a lower-case lock still holds from boot, and an empty or unparsable file turns pack use
 * off, returning the command to its built-in value.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataPackFilesTest {
    @Test
    void anInvalidLockBecomesFAndAnEmptyOrUnreadableFileDropsTheOverrides(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.PACK, "{\"lockPerspective\": \"Q\", \"command\": \"say hi\"}");
        game.boot();
        assertEquals("F", Config.getDataPackLockPerspective());
        assertEquals("say hi", Config.getCommand());

        for (String unusable : new String[] { "", "{" }) {
            // Each round restores a usable pack first, so the check sees pack use switch off
            // rather than stay off.
            game.file(Game.PACK, "{\"command\": \"say hi\"}").play("/reload");
            assertTrue(Config.isUsingDataPackConfig());
            game.file(Game.PACK, unusable).play("/reload");
            assertFalse(Config.isUsingDataPackConfig(), "file: " + unusable);
            assertEquals("say %player% 禁止切换视角！", Config.getCommand());
        }
    }

    @Test
    void aLowerCaseLockHolds(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.PACK, "{\"forcePerspective\": true, \"lockPerspective\": \"t2\"}");
        assertEquals(ForcedLockTest.FRONT, Game.camera(game.boot()));
    }
}
