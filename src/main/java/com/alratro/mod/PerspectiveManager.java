/*
 * Keeps a per-player camera record in a static map keyed by UUID and applies it to the camera
 * through CameraOffsetHandler and Minecraft.m_91087_().f_91066_. setTemporaryPerspective stores
 * the requested view and parameters, then, in the branch guarded by m_9236_().m_5776_(), parses
 * the parameters into an offset, yaw and pitch and switches the camera type. resetPerspective
 * clears that record and restores either the Config lock perspective or the stored original one.
 * Records round-trip through CompoundTag one at a time or as a "players" compound whose keys are
 * UUID strings. Most per-player lookups go through getPlayerData, which creates a record on first
 * access.
 */
package com.alratro.mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public class PerspectiveManager {
    /**
     * One record per player UUID, shared by all static methods; it is a plain HashMap with no
     * synchronization.
     */
    private static final Map<UUID, PlayerPerspectiveData> playerPerspectives = new HashMap<>();
    
    /**
     * Mutable per-player state. originalPerspective survives reset(), while the temporary view,
     * offset, yaw, pitch and params return to defaults.
     */
    public static class PlayerPerspectiveData {
        public String originalPerspective;
        public String temporaryPerspective;
        public Vector3f cameraOffset;
        public float cameraYaw;
        public float cameraPitch;
        public boolean hasTemporarySettings;
        public String params;
        
        /**
         * Captures the live camera type name as the original perspective when the m_5776_ branch
         * applies and m_91087_() is non-null, and otherwise falls back to "FIRST_PERSON". Because
         * getPlayerData runs this lazily, the original perspective is whatever was active at the
         * player's first lookup.
         */
        public PlayerPerspectiveData(Player player) {
            if (player.m_9236_().m_5776_() && Minecraft.m_91087_() != null) {
                this.originalPerspective = Minecraft.m_91087_().f_91066_.m_92176_().name();
            } else {
                this.originalPerspective = "FIRST_PERSON";
            }
            this.temporaryPerspective = null;
            this.cameraOffset = new Vector3f(0, 0, 0);
            this.cameraYaw = 0;
            this.cameraPitch = 0;
            this.hasTemporarySettings = false;
            this.params = "";
        }
        
        /**
         * Defaults used by fromNBT before it overrides fields with the keys the tag actually
         * holds.
         */
        public PlayerPerspectiveData() {
            this.originalPerspective = "FIRST_PERSON";
            this.temporaryPerspective = null;
            this.cameraOffset = new Vector3f(0, 0, 0);
            this.cameraYaw = 0;
            this.cameraPitch = 0;
            this.hasTemporarySettings = false;
            this.params = "";
        }
        
        /**
         * Sets the flag even when params is null or empty, and then leaves offset, yaw and pitch
         * untouched. A parse that returns null also keeps the previous offset values.
         */
        public void setTemporaryPerspective(String perspective, String params) {
            this.temporaryPerspective = perspective;
            this.params = params != null ? params : "";
            this.hasTemporarySettings = true;
            
            if (params != null && !params.isEmpty()) {
                CameraOffsetHandler.CameraOffsetData offsetData = CameraOffsetHandler.parseParameters(params);
                if (offsetData != null) {
                    this.cameraOffset = offsetData.offset;
                    this.cameraYaw = offsetData.yaw;
                    this.cameraPitch = offsetData.pitch;
                }
            }
        }
        
        public void reset() {
            this.temporaryPerspective = null;
            this.cameraOffset = new Vector3f(0, 0, 0);
            this.cameraYaw = 0;
            this.cameraPitch = 0;
            this.hasTemporarySettings = false;
            this.params = "";
        }
        
        /**
         * Omits temporaryPerspective when it is null, so fromNBT leaves it null on reload. A null
         * params is written as "" so the key is always present.
         */
        public CompoundTag toNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("originalPerspective", originalPerspective);
            if (temporaryPerspective != null) {
                tag.m_128359_("temporaryPerspective", temporaryPerspective);
            }
            tag.m_128350_("offsetX", cameraOffset.x);
            tag.m_128350_("offsetY", cameraOffset.y);
            tag.m_128350_("offsetZ", cameraOffset.z);
            tag.m_128350_("yaw", cameraYaw);
            tag.m_128350_("pitch", cameraPitch);
            tag.m_128379_("hasTemporarySettings", hasTemporarySettings);
            tag.m_128359_("params", params != null ? params : "");
            return tag;
        }
        
        /**
         * Each key overrides a default only if present. The offset needs all three axis keys: a
         * tag holding offsetX and offsetY but no offsetZ loads as (0, 0, 0).
         */
        public static PlayerPerspectiveData fromNBT(CompoundTag tag) {
            PlayerPerspectiveData data = new PlayerPerspectiveData();
            if (tag.m_128441_("originalPerspective")) {
                data.originalPerspective = tag.m_128461_("originalPerspective");
            }
            if (tag.m_128441_("temporaryPerspective")) {
                data.temporaryPerspective = tag.m_128461_("temporaryPerspective");
            }
            if (tag.m_128441_("offsetX") && tag.m_128441_("offsetY") && tag.m_128441_("offsetZ")) {
                data.cameraOffset.x = tag.m_128457_("offsetX");
                data.cameraOffset.y = tag.m_128457_("offsetY");
                data.cameraOffset.z = tag.m_128457_("offsetZ");
            }
            if (tag.m_128441_("yaw")) {
                data.cameraYaw = tag.m_128457_("yaw");
            }
            if (tag.m_128441_("pitch")) {
                data.cameraPitch = tag.m_128457_("pitch");
            }
            if (tag.m_128441_("hasTemporarySettings")) {
                data.hasTemporarySettings = tag.m_128471_("hasTemporarySettings");
            }
            if (tag.m_128441_("params")) {
                data.params = tag.m_128461_("params");
            }
            return data;
        }
    }
    
    /**
     * Creates and stores a record on first access, so even read-only callers add an entry to the
     * map.
     */
    public static PlayerPerspectiveData getPlayerData(Player player) {
        return playerPerspectives.computeIfAbsent(player.m_20148_(), uuid -> new PlayerPerspectiveData(player));
    }
    
    /**
     * The record is updated with the caller's params before any defaults are substituted. When
     * params is empty, the Config defaults below are applied to the camera but never stored in
     * data.params.
     */
    public static void setTemporaryPerspective(Player player, String perspective, String params) {
        PlayerPerspectiveData data = getPlayerData(player);
        
        data.setTemporaryPerspective(perspective, params);
        
        if (player.m_9236_().m_5776_()) {
            // Fills missing params by perspective: "T" or "THIRD_PERSON_BACK" takes
            // Config.getPerspectiveParamsT(), "T2" or "THIRD_PERSON_FRONT" takes the T2 value, and
            // any other name takes the all-zero string.
            if (params == null || params.isEmpty()) {
                if ("THIRD_PERSON_BACK".equals(perspective) || "T".equals(perspective)) {
                    params = Config.getPerspectiveParamsT();
                } else if ("THIRD_PERSON_FRONT".equals(perspective) || "T2".equals(perspective)) {
                    params = Config.getPerspectiveParamsT2();
                } else {
                    params = "0.0 0.0 0.0 0.0 0.0";
                }
            }
            
            if (params != null && !params.isEmpty()) {
                CameraOffsetHandler.CameraOffsetData offsetData = CameraOffsetHandler.parseParameters(params);
                if (offsetData != null) {
                    MainMod.LOGGER.info("🎯 应用视角参数: {} -> x:{}, y:{}, z:{}, yaw:{}, pitch:{}", 
                        perspective, offsetData.offset.x, offsetData.offset.y, offsetData.offset.z,
                        offsetData.yaw, offsetData.pitch);
                    
                    // The offset is pushed before the camera type switches, and only when parsing
                    // succeeded. A parse failure leaves both the offset and the camera type
                    // unchanged.
                    CameraOffsetHandler.setCameraOffset(player.m_20148_(), offsetData.offset, offsetData.yaw, offsetData.pitch);

                    CameraType cameraType = stringToCameraType(perspective);
                    if (cameraType != null && Minecraft.m_91087_() != null) {
                        Minecraft.m_91087_().f_91066_.m_92157_(cameraType);
                        Minecraft.m_91087_().f_91066_.m_92172_();
                        MainMod.LOGGER.info("🔁 强制切换视角到: {}", perspective);
                    }
                }
            }
            
        } else {
            // Outside the m_5776_ branch, only the stored record changes; nothing touches the
            // camera.
            MainMod.LOGGER.info("🖥️ 服务器端为玩家 {} 设置视角: {} 参数: {}", 
                player.m_7755_().getString(), perspective, params);
        }
    }
    
    /**
     * The offset is removed regardless of which branch follows. The record keeps
     * originalPerspective, so a later reset can still return to it.
     */
    public static void resetPerspective(Player player) {
        PlayerPerspectiveData data = getPlayerData(player);

        data.reset();

        CameraOffsetHandler.removeCameraOffset(player.m_20148_());
        
        if (player.m_9236_().m_5776_()) {
            if (Minecraft.m_91087_() != null) {
                // A forced lock takes precedence over the perspective recorded at first access.
                if (Config.isForcePerspective()) {
                    String lockPerspective = Config.getLockPerspective();
                    CameraType lockType = stringToCameraType(lockPerspective);
                    if (lockType != null) {
                        Minecraft.m_91087_().f_91066_.m_92157_(lockType);
                        Minecraft.m_91087_().f_91066_.m_92172_();
                    }
                } else {
                    CameraType originalType = stringToCameraType(data.originalPerspective);
                    if (originalType != null) {
                        Minecraft.m_91087_().f_91066_.m_92157_(originalType);
                        Minecraft.m_91087_().f_91066_.m_92172_();
                    }
                }
            }
        } else {
            MainMod.LOGGER.info("🖥️ 服务器端重置玩家 {} 视角", player.m_7755_().getString());
        }
    }
    
    public static boolean hasTemporaryPerspective(Player player) {
        PlayerPerspectiveData data = getPlayerData(player);
        return data.hasTemporarySettings;
    }
    
    /**
     * Resolves in priority order: an active temporary view, then the live camera type name in the
     * m_5776_ branch, then the stored original.
     */
    public static String getCurrentPerspective(Player player) {
        PlayerPerspectiveData data = getPlayerData(player);

        if (data.hasTemporarySettings && data.temporaryPerspective != null) {
            return data.temporaryPerspective;
        }
        
        if (player.m_9236_().m_5776_() && Minecraft.m_91087_() != null) {
            return Minecraft.m_91087_().f_91066_.m_92176_().name();
        }
        
        return data.originalPerspective;
    }
    
    /**
     * Mirrors hasTemporaryPerspective, so any active temporary setting overrides a forced
     * perspective.
     */
    public static boolean shouldOverrideForcePerspective(Player player) {
        return hasTemporaryPerspective(player);
    }
    
    /**
     * Never returns null. Unknown names and null both map to FIRST_PERSON, so for example "T"
     * gives THIRD_PERSON_BACK while "third" gives FIRST_PERSON.
     */
    private static CameraType stringToCameraType(String perspectiveStr) {
        if (perspectiveStr == null) {
            return CameraType.FIRST_PERSON;
        }
        
        return switch (perspectiveStr) {
            case "FIRST_PERSON" -> CameraType.FIRST_PERSON;
            case "THIRD_PERSON_BACK", "T" -> CameraType.THIRD_PERSON_BACK;
            case "THIRD_PERSON_FRONT", "T2" -> CameraType.THIRD_PERSON_FRONT;
            default -> CameraType.FIRST_PERSON;
        };
    }
    
    public static CompoundTag savePlayerData(Player player) {
        PlayerPerspectiveData data = getPlayerData(player);
        return data.toNBT();
    }
    
    /**
     * Replaces any existing record for the player. The camera and offset are reapplied only when
     * the loaded record has an active temporary perspective and the m_5776_ branch holds with
     * m_91087_() non-null.
     */
    public static void loadPlayerData(Player player, CompoundTag tag) {
        PlayerPerspectiveData data = PlayerPerspectiveData.fromNBT(tag);
        playerPerspectives.put(player.m_20148_(), data);
        
        if (data.hasTemporarySettings && data.temporaryPerspective != null) {
            if (player.m_9236_().m_5776_() && Minecraft.m_91087_() != null) {
                CameraType cameraType = stringToCameraType(data.temporaryPerspective);
                if (cameraType != null) {
                    Minecraft.m_91087_().f_91066_.m_92157_(cameraType);
                    Minecraft.m_91087_().f_91066_.m_92172_();
                    if (data.cameraOffset != null) {
                        CameraOffsetHandler.setCameraOffset(player.m_20148_(), data.cameraOffset, data.cameraYaw, data.cameraPitch);
                    }
                }
            }
        }
    }
    
    /**
     * Removes both the record and the offset. The next lookup recreates the record with a freshly
     * captured original perspective.
     */
    public static void removePlayerData(Player player) {
        playerPerspectives.remove(player.m_20148_());
        CameraOffsetHandler.removeCameraOffset(player.m_20148_());
        MainMod.LOGGER.info("🧹 已移除玩家 {} 的临时视角数据", player.m_7755_().getString());
    }
    
    /**
     * Serializes every record under its UUID string, inside a single "players" compound.
     */
    public static CompoundTag saveAllData() {
        CompoundTag tag = new CompoundTag();
        CompoundTag playersTag = new CompoundTag();
        
        for (Map.Entry<UUID, PlayerPerspectiveData> entry : playerPerspectives.entrySet()) {
            playersTag.m_128365_(entry.getKey().toString(), entry.getValue().toNBT());
        }
        
        tag.m_128365_("players", playersTag);
        return tag;
    }
    
    /**
     * Merges into the existing map rather than clearing it, and applies nothing to the camera.
     * Matching UUIDs are overwritten and all other entries stay.
     */
    public static void loadAllData(CompoundTag tag) {
        if (tag.m_128441_("players")) {
            CompoundTag playersTag = tag.m_128469_("players");
            for (String key : playersTag.m_128431_()) {
                // A key that is not a valid UUID, or an entry that fails to load, is logged and
                // skipped so the remaining players still load.
                try {
                    UUID uuid = UUID.fromString(key);
                    CompoundTag playerTag = playersTag.m_128469_(key);
                    PlayerPerspectiveData data = PlayerPerspectiveData.fromNBT(playerTag);
                    playerPerspectives.put(uuid, data);
                } catch (Exception e) {
                    MainMod.LOGGER.error("加载玩家视角数据失败: {}", e.getMessage());
                }
            }
        }
    }
    
    /**
     * Clears both this map and every offset held by CameraOffsetHandler, so neither keeps state
     * the other has dropped.
     */
    public static void clearAllData() {
        playerPerspectives.clear();
        CameraOffsetHandler.clearAllOffsets();
        MainMod.LOGGER.info("🧹 已清除所有玩家的临时视角数据");
    }
}
