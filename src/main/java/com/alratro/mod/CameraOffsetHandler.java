/*
 * Keeps camera offsets per UUID in a static map and turns "x,y,z,yaw,pitch" text into
 * CameraOffsetData. getConfigOffset picks a parameter string from Config by perspective name and
 * hands it to parseParameters. The set, remove and get methods maintain the map that CameraMixin
 * reads.
 */
package com.alratro.mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joml.Vector3f;

// 使用参数系统：x,y,z,yaw,pitch
public class CameraOffsetHandler {
    /**
     * Holds one entry per UUID: setting again replaces the old entry, and a lookup for an absent
     * UUID returns null.
     */
    private static final Map<UUID, CameraOffsetData> cameraOffsets = new HashMap<>();
    
    public static class CameraOffsetData {
        public Vector3f offset;  // x,y,z
        public float yaw;        // y轴旋转
        public float pitch;      // x轴旋转
        
        public CameraOffsetData(Vector3f offset, float yaw, float pitch) {
            // The given Vector3f is stored itself, so later changes to that vector show in the
            // entry.
            this.offset = offset;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }
    
    public static void setCameraOffset(UUID playerId, Vector3f offset, float yaw, float pitch) {
        cameraOffsets.put(playerId, new CameraOffsetData(offset, yaw, pitch));
    }
    
    public static void removeCameraOffset(UUID playerId) {
        cameraOffsets.remove(playerId);
    }
    
    public static CameraOffsetData getCameraOffset(UUID playerId) {
        return cameraOffsets.get(playerId);
    }
    
    public static boolean hasCameraOffset(UUID playerId) {
        return cameraOffsets.containsKey(playerId);
    }
    
    public static void clearAllOffsets() {
        cameraOffsets.clear();
    }
    
    // 解析参数（格式x,y,z,yaw,pitch）
    public static CameraOffsetData parseParameters(String parameters) {
        try {
            // Commas and whitespace both separate values, so "1, 2 3,4 5" becomes five tokens.
            // Tokens after the fifth are ignored.
            String part = parameters.replace(',', ' ').trim();
            String[] parts = part.split("\\s+");
            
            // Fewer than five tokens, an empty string included, falls through to the zero default
            // without logging.
            if (parts.length >= 5) {
                Vector3f offset = new Vector3f(
                    Float.parseFloat(parts[0]),  // x: 左右偏移
                    Float.parseFloat(parts[1]),  // y: 上下偏移
                    Float.parseFloat(parts[2])   // z: 前后偏移
                );
                float yaw = Float.parseFloat(parts[3]);    // yaw: Y轴旋转
                float pitch = Float.parseFloat(parts[4]);  // pitch: X轴旋转
                
                return new CameraOffsetData(offset, yaw, pitch);
            }
        } catch (Exception e) {
            // A token that is not a number, or a null string, ends up here, and the caller still
            // gets the zero default.
            MainMod.LOGGER.error("解析相机参数失败: {}", e.getMessage());
        }
        
        // 默认值
        return new CameraOffsetData(new Vector3f(0.0f, 0.0f, 0.0f), 0.0f, 0.0f);
    }
    
    // 获取配置中的透视参数
    public static CameraOffsetData getConfigOffset(String perspective) {
        String parameters;
        
        // THIRD_PERSON_BACK must match case exactly, while T and T2 match in any case.
        if ("THIRD_PERSON_BACK".equals(perspective) || "T".equalsIgnoreCase(perspective)) {
            parameters = Config.getPerspectiveParamsT();
        } else if ("THIRD_PERSON_FRONT".equals(perspective) || "T2".equalsIgnoreCase(perspective)) {
            parameters = Config.getPerspectiveParamsT2();
        } else {
            // 其他视角不需要偏移，使用零值
            parameters = "0.0 0.0 0.0 0.0 0.0";
        }
        
        return parseParameters(parameters);
    }
}
