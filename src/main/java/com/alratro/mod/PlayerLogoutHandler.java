/*
 * Registers handlers with no distribution limit for logout and dimension change, both of which
 * drop the player's temporary perspective data from PerspectiveManager.
 */
package com.alratro.mod;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alratro")
public class PlayerLogoutHandler {

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();

        MainMod.LOGGER.info("👋 玩家 {} 退出地图，正在清理临时视角数据...",
                player.m_7755_().getString());

        PerspectiveManager.removePlayerData(player);

        MainMod.LOGGER.info("✅ 玩家 {} 的临时视角数据已清理完成",
                player.m_7755_().getString());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();

        MainMod.LOGGER.info("🌍 玩家 {} 切换维度，正在清理临时视角数据...",
                player.m_7755_().getString());

        // The temporary data is dropped on a dimension change as well as on logout, so it does not
        // carry across dimensions.
        PerspectiveManager.removePlayerData(player);

        MainMod.LOGGER.info("✅ 玩家 {} 的临时视角数据已清理完成",
                player.m_7755_().getString());
    }
}
