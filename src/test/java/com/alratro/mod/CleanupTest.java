/*
 * Sets a temporary perspective by command, then checks a dimension change drops it and a logout
 * clears the client camera offset and leaves saveAllData with no players.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanupTest {
    @Test
    void aDimensionChangeOrLogoutDropsTheTemporaryPerspective(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        game.boot();
        game.play("/Summer XTJL F5 set @p T 0 2 0 0 30");
        assertTrue(PerspectiveManager.hasTemporaryPerspective(game.host.serverPlayer));

        // travel and debug share one play call, so debug reports the state right after the change.
        assertTrue(game.play("travel", "/Summer XTJL F5 debug").contains("[chat] §7临时视角: 无"));

        game.play("/Summer XTJL F5 set @p T 0 2 0 0 30");
        game.host.logout();
        assertFalse(CameraOffsetHandler.hasCameraOffset(game.host.player.m_20148_()));
        assertTrue(PerspectiveManager.saveAllData().m_128469_("players").m_128431_().isEmpty());
    }
}
