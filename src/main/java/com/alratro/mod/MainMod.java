/*
 * Entry point of the mod: the constructor registers the COMMON config spec and a
 * PlayerEventHandler on the Forge event bus, then hooks setup, which logs the resolved
 * configuration.
 */
package com.alratro.mod;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(MainMod.MODID)
public class MainMod {
    public static final String MODID = "alratro";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MainMod() {
        LOGGER.info("=== ExampleAuthor Mod 开始初始化 ===");
        
        // 注册配置
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        LOGGER.info("配置已注册");
        
        // 注册事件处理器
        MinecraftForge.EVENT_BUS.register(new PlayerEventHandler());
        LOGGER.info("事件处理器已注册");
        
        // 注册设置事件
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        
        LOGGER.info("=== ExampleAuthor Mod 初始化完成 ===");
    }

    private void setup(final FMLCommonSetupEvent event) {
        LOGGER.info("=== 开始加载配置 ===");
        LOGGER.info(Config.getConfigState());
        LOGGER.info("=== 配置加载完成 ===");
    }
}
