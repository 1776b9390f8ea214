/*
 * Reads an optional JSON settings file from the server's loaded data packs and hands its
 * recognised keys to Config, or clears the data-pack settings when the file is absent, empty or
 * unusable. Two paths lead into the same parser. The reload listener gets the resource manager of
 * each data-pack reload, while the server-start, login, dimension-change, respawn and
 * manual-reload hooks go through the server held in currentServer. loadConfigFromManager finds and
 * parses the file, returning null on any trouble, and applyConfig checks each key and commits them
 * all in one Config call.
 */
package com.alratro.mod;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "alratro")
public class SimpleDataPackLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String CONFIG_PATH = "config/alratro_config.json";

    /**
     * Set by onServerStarted and never reset here. While it is null, the player hooks skip
     * reloading, and loadConfigFromServer and reloadConfig only log an error.
     */
    private static MinecraftServer currentServer = null;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        LOGGER.info("🔄 服务器启动，开始加载数据包配置...");
        currentServer = event.getServer();
        loadConfigFromServer();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        LOGGER.info("👤 玩家 {} 进入地图，重新加载配置...", event.getEntity().m_7755_().getString());

        // Reloads only when the check on the entity's level returns false and a server has been
        // captured. The log line above is written either way.
        if (!event.getEntity().m_9236_().m_5776_() && currentServer != null) {
            loadConfigFromServer();
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        LOGGER.info("🌍 玩家 {} 切换维度，重新加载配置...", event.getEntity().m_7755_().getString());

        // Same guard as on login, so each qualifying dimension change re-reads and re-parses the
        // file.
        if (!event.getEntity().m_9236_().m_5776_() && currentServer != null) {
            loadConfigFromServer();
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        LOGGER.info("🔄 玩家 {} 重生，重新加载配置...", event.getEntity().m_7755_().getString());

        if (!event.getEntity().m_9236_().m_5776_() && currentServer != null) {
            loadConfigFromServer();
        }
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        LOGGER.info("✅ 注册数据包重载监听器");
        // This path reads through the manager handed to the listener, so it works whether or not
        // currentServer has been set.
        event.addListener(new ConfigReloadListener());
    }

    /**
     * The generic type links the two overrides: the JsonObject returned by the first, possibly
     * null, is the value the second receives.
     */
    public static class ConfigReloadListener extends SimplePreparableReloadListener<JsonObject> {
        @Override
        protected JsonObject m_5944_(ResourceManager resourceManager, ProfilerFiller profiler) {
            LOGGER.info("🔄 准备重新加载数据包配置...");
            return loadConfigFromManager(resourceManager);
        }

        @Override
        protected void m_5787_(JsonObject config, ResourceManager resourceManager, ProfilerFiller profiler) {
            // Null covers a missing file, a failed read or parse, and an empty file, since Gson
            // returns null for an empty document. An empty {} object is treated the same way.
            if (config == null || config.isJsonNull() || config.size() == 0) {
                LOGGER.info("📭 数据包配置为空或无效，使用本地配置");
                Config.clearDataPackConfig();
                return;
            }
            applyConfig(config);
        }
    }

    private static JsonObject loadConfigFromManager(ResourceManager resourceManager) {
        try {
            // The file is looked up under the alratro namespace, so a data pack must place it
            // at data/alratro/config/alratro_config.json.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(MainMod.MODID, CONFIG_PATH);

            LOGGER.info("正在查找配置文件: {}", location);

            // An empty Optional means no loaded pack provides the file. The stream opened below is
            // closed by try-with-resources even when parsing throws.
            Optional<Resource> resourceOptional = resourceManager.m_213713_(location);

            if (resourceOptional.isPresent()) {
                try (InputStream inputStream = resourceOptional.get().m_215507_();
                     InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {

                    // Text that is not a JSON object makes Gson throw. The catch below logs only
                    // the message, and the method then returns null.
                    JsonObject config = GSON.fromJson(reader, JsonObject.class);
                    LOGGER.info("✅ 成功加载数据包配置文件");
                    return config;
                }
            } else {
                LOGGER.info("📭 未找到数据包配置文件");
            }
        } catch (Exception e) {
            LOGGER.error("❌ 加载数据包配置失败: {}", e.getMessage());
        }
        return null;
    }

    public static void loadConfigFromServer() {
        if (currentServer == null) {
            LOGGER.error("❌ 服务器对象为null");
            return;
        }

        // Re-reads through the running server's resource manager instead of waiting for a reload
        // event.
        ResourceManager resourceManager = currentServer.m_177941_();
        JsonObject config = loadConfigFromManager(resourceManager);

        if (config == null || config.isJsonNull() || config.size() <= 0) {
            LOGGER.info("📭 未找到数据包配置文件，使用本地配置");
            Config.clearDataPackConfig();
            return;
        }
        applyConfig(config);
    }

    private static void applyConfig(JsonObject config) {
        try {
            // Each setting starts as null, so a key absent from the file reaches Config as null.
            Boolean forcePerspective = null;
            String lockPerspective = null;
            Boolean punishmentSwitch = null;
            String command = null;
            String perspectiveParamsT = null;
            String perspectiveParamsT2 = null;

            if (config.has("forcePerspective")) {
                // A value of the wrong JSON kind, such as an object or a JSON null, throws here.
                // The catch then drops everything read so far, so applying is all-or-nothing.
                forcePerspective = config.get("forcePerspective").getAsBoolean();
                LOGGER.info("📋 数据包forcePerspective: {}", forcePerspective);
            }

            if (config.has("lockPerspective")) {
                lockPerspective = config.get("lockPerspective").getAsString();
                // Only F, T and T2 are accepted, case-insensitively; any other string becomes F
                // rather than failing the whole config. The accepted value is upper-cased, the form
                // the client matches.
                if (!lockPerspective.equalsIgnoreCase("F") &&
                        !lockPerspective.equalsIgnoreCase("T") &&
                        !lockPerspective.equalsIgnoreCase("T2")) {
                    LOGGER.warn("⚠️ 数据包lockPerspective值无效: {}，使用默认值F", lockPerspective);
                    lockPerspective = "F";
                }
                // For example "t2" passes the check and becomes "T2", while "X" is logged and
                // replaced by "F".
                lockPerspective = lockPerspective.toUpperCase(Locale.ROOT);
                LOGGER.info("📋 数据包lockPerspective: {}", lockPerspective);
            }

            if (config.has("punishmentSwitch")) {
                punishmentSwitch = config.get("punishmentSwitch").getAsBoolean();
                LOGGER.info("📋 数据包punishmentSwitch: {}", punishmentSwitch);
            }

            if (config.has("command")) {
                command = config.get("command").getAsString();
                LOGGER.info("📋 数据包command: {}", command);
            }

            if (config.has("perspective_parameters_T")) {
                perspectiveParamsT = config.get("perspective_parameters_T").getAsString();
                LOGGER.info("📋 数据包perspective_parameters_T: {}", perspectiveParamsT);
            }

            if (config.has("perspective_parameters_T2")) {
                perspectiveParamsT2 = config.get("perspective_parameters_T2").getAsString();
                LOGGER.info("📋 数据包perspective_parameters_T2: {}", perspectiveParamsT2);
            }

            // All six values are committed in one call, and only after every present key has been
            // read and checked.
            Config.setDataPackConfig(
                    command,
                    forcePerspective,
                    perspectiveParamsT,
                    perspectiveParamsT2,
                    lockPerspective,
                    punishmentSwitch
            );

            LOGGER.info("✅ 数据包配置已成功应用");

        } catch (Exception e) {
            LOGGER.error("❌ 应用数据包配置失败: {}", e.getMessage());
            // Clearing here leaves no partly applied data-pack settings. Callers are not told, as
            // the failure is only logged.
            Config.clearDataPackConfig();
        }
    }

    /**
     * On-demand entry point; it only adds a readiness log around loadConfigFromServer, which
     * repeats the null check.
     */
    public static void reloadConfig() {
        if (currentServer != null) {
            LOGGER.info("🔄 手动重载数据包配置...");
            loadConfigFromServer();
        } else {
            LOGGER.error("❌ 无法重载配置：服务器未就绪");
        }
    }
}
