/*
 * Tests PerspectiveManager on the shared booted game: one player's saved tag restores the
 * temporary perspective, the client camera type and the camera offset after all data is cleared; T
 * and T2 switch the client camera; and the players tag of saveAllData loads back through
 * loadAllData even with an extra key that is not a UUID.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.CameraType;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class PerspectiveManagerTest extends BootedGame {
    @Test
    void aPlayersSavedPerspectiveLoadsBackOntoTheCamera() throws Exception {
        game.play("/Summer XTJL F5 set @p T 0 2 0 0 30");
        CompoundTag saved = PerspectiveManager.savePlayerData(game.host.serverPlayer);
        PerspectiveManager.clearAllData();
        // Reset to first person so the assertion shows loadPlayerData switched the camera back.
        game.host.minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);

        PerspectiveManager.loadPlayerData(game.host.player, saved);

        assertEquals(CameraType.THIRD_PERSON_BACK, game.host.minecraft.f_91066_.m_92176_());
        CameraOffsetHandler.CameraOffsetData offset = CameraOffsetHandler.getCameraOffset(game.host.player.m_20148_());
        // The saved parameters 0 2 0 0 30 return as offset y 2 and pitch 30.
        assertEquals(2, offset.offset.y);
        assertEquals(30, offset.pitch);
        assertEquals("0 2 0 0 30", PerspectiveManager.getPlayerData(game.host.player).params);
    }

    @Test
    void theShortFormsSwitchTheClientsCamera() {
        PerspectiveManager.setTemporaryPerspective(game.host.player, "T", null);
        assertEquals(CameraType.THIRD_PERSON_BACK, game.host.minecraft.f_91066_.m_92176_());
        PerspectiveManager.setTemporaryPerspective(game.host.player, "T2", null);
        assertEquals(CameraType.THIRD_PERSON_FRONT, game.host.minecraft.f_91066_.m_92176_());
    }

    @Test
    void allDataLoadsBackSkippingABadKey() {
        PerspectiveManager.setTemporaryPerspective(game.host.serverPlayer, "THIRD_PERSON_FRONT", "1 2 3 4 5");
        CompoundTag saved = PerspectiveManager.saveAllData().m_128469_("players");
        CompoundTag players = new CompoundTag();
        // An entry keyed by a string that is not a UUID is added beside the real one; loadAllData
        // must skip it and still load the player.
        players.m_128365_("not-a-uuid", new CompoundTag());
        for (String key : saved.m_128431_()) {
            players.m_128365_(key, saved.m_128469_(key));
        }
        CompoundTag all = new CompoundTag();
        all.m_128365_("players", players);
        PerspectiveManager.clearAllData();

        PerspectiveManager.loadAllData(all);

        PerspectiveManager.PlayerPerspectiveData data = PerspectiveManager.getPlayerData(game.host.serverPlayer);
        assertTrue(data.hasTemporarySettings);
        assertEquals("THIRD_PERSON_FRONT", data.temporaryPerspective);
        // Parameters 1 2 3 4 5 give offset z 3 and yaw 4.
        assertEquals(3, data.cameraOffset.z);
        assertEquals(4, data.cameraYaw);
    }
}
