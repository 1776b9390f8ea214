/*
 * Declares the mod's Forge config spec and a second layer of values that a data pack can set. Each
 * getter returns the data-pack value when useDataPack is true and that field is non-null, and
 * otherwise the Forge config value, so a data pack can override single fields. setDataPackConfig
 * and clearDataPackConfig switch the layer on and off, and getConfigState reports the resolved
 * values.
 */
package com.alratro.mod;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    /**
     * Built once in the static block below; MainMod registers it as the COMMON config.
     */
    public static final ForgeConfigSpec SPEC;
    
    public static final ForgeConfigSpec.ConfigValue<String> COMMAND;
    public static final ForgeConfigSpec.BooleanValue FORCE_PERSPECTIVE;
    public static final ForgeConfigSpec.ConfigValue<String> PERSPECTIVE_PARAMETERS_T;
    public static final ForgeConfigSpec.ConfigValue<String> PERSPECTIVE_PARAMETERS_T2;
    public static final ForgeConfigSpec.ConfigValue<String> LOCK_PERSPECTIVE;
    public static final ForgeConfigSpec.BooleanValue PUNISHMENT_SWITCH;
    
    // 数据包单独写入的配置
    public static String dataPackCommand = null;
    public static Boolean dataPackForcePerspective = null;
    public static String dataPackPerspectiveParamsT = null;
    public static String dataPackPerspectiveParamsT2 = null;
    public static String dataPackLockPerspective = null;
    public static Boolean dataPackPunishmentSwitch = null;
    /**
     * Gate for the whole data-pack layer: while it is false, any non-null data-pack field is
     * ignored.
     */
    public static boolean useDataPack = false;
    
    static {
        // Every define sits between push and pop so the keys fall under the general section, and
        // SPEC is built only after pop.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        
        builder.comment("ExampleAuthor Mod - 禁止切换视角配置").push("general");
        
        // These defaults apply whenever no data-pack value does: forcePerspective false,
        // lockPerspective F, punishmentSwitch false.
        FORCE_PERSPECTIVE = builder
            .comment("是否强制保持视角",
                     "true: 强制保持锁定视角，禁止切换视角", 
                     "false: 允许切换视角")
            .define("forcePerspective", false);
        
        LOCK_PERSPECTIVE = builder
            .comment("锁定视角类型 (仅在forcePerspective=true时有效)",
                     "F: 第一人称",
                     "T: 第三人称后方", 
                     "T2: 第三人称前方")
            .define("lockPerspective", "F");
            
        PUNISHMENT_SWITCH = builder
            .comment("惩罚开关 (仅在forcePerspective=true时有效)",
                     "true: 当玩家尝试切换视角时执行惩罚命令",
                     "false: 当玩家尝试切换视角时不执行命令")
            .define("punishmentSwitch", false);
            
        // The default contains %player%, but nothing in this class replaces it.
        COMMAND = builder
            .comment("当玩家尝试切换视角时执行的命令（仅在forcePerspective=true且punishmentSwitch=true时生效）",
                     "使用 %player% 表示玩家名称")
            .define("command", "say %player% 禁止切换视角！");
        
        // CameraOffsetHandler.parseParameters turns this default into offset (-1.5, -0.3, 1.0),
        // yaw -10 and pitch 0, and turns any string with fewer than five numbers into zeros.
        PERSPECTIVE_PARAMETERS_T = builder
            .comment("第三人称后视角参数 [%1,%2,%3,%4,%5]",
                     "格式: x,y,z,yaw,pitch",
                     "例如: 5.0,4.0,3.0,5.0,5.0",
                     "x: 左右偏移 (正数=右, 负数=左)",
                     "y: 上下偏移 (正数=上, 负数=下)",
                     "z: 前后偏移 (正数=前, 负数=后)",
                     "yaw: Y轴旋转 (正数=增加, 负数=减少)",
                     "pitch: X轴旋转 (正数=增加, 负数=减少)")
            .define("perspective_parameters_T", "-1.5,-0.3,1.0,-10.0,0.0");
        
        // The all-zero default parses to an entry with no offset and no rotation.
        PERSPECTIVE_PARAMETERS_T2 = builder
            .comment("第三人称前视角参数 [%1,%2,%3,%4,%5]",
                     "格式: x,y,z,yaw,pitch",
                     "例如: -3.0,2.0,2.0,-5.0,3.0")
            .define("perspective_parameters_T2", "0.0,0.0,0.0,0.0,0.0");
        
        builder.pop();
        SPEC = builder.build();
    }
    
    // 设置数据包配置
    public static void setDataPackConfig(String command, Boolean forcePerspective, 
                                        String paramsT, String paramsT2, 
                                        String lockPerspective, Boolean punishmentSwitch) {
        // Each call replaces every data-pack value, so no key of an earlier file stays; a null
        // argument leaves that field to the local config.
        dataPackCommand = command;
        dataPackForcePerspective = forcePerspective;
        dataPackPerspectiveParamsT = paramsT;
        dataPackPerspectiveParamsT2 = paramsT2;
        dataPackLockPerspective = lockPerspective;
        dataPackPunishmentSwitch = punishmentSwitch;
        // Set even when every argument is null; the getters then fall back to the local config.
        useDataPack = true;
        
        // The logged values come from the getters, so they show the merged result, with local
        // values filling in for null arguments.
        MainMod.LOGGER.info("✅ 已应用数据包配置");
        MainMod.LOGGER.info("  - forcePerspective: {}", isForcePerspective());
        MainMod.LOGGER.info("  - lockPerspective: {}", getLockPerspective());
        MainMod.LOGGER.info("  - punishmentSwitch: {}", isPunishmentSwitch());
        MainMod.LOGGER.info("  - command: {}", getCommand());
        MainMod.LOGGER.info("  - paramsT: {}", getPerspectiveParamsT());
        MainMod.LOGGER.info("  - paramsT2: {}", getPerspectiveParamsT2());
    }
    
    // 清除数据包配置
    public static void clearDataPackConfig() {
        // Resets every field and the switch together.
        dataPackCommand = null;
        dataPackForcePerspective = null;
        dataPackPerspectiveParamsT = null;
        dataPackPerspectiveParamsT2 = null;
        dataPackLockPerspective = null;
        dataPackPunishmentSwitch = null;
        useDataPack = false;
        
        MainMod.LOGGER.info("🔄 已清除数据包配置，使用本地配置");
    }
    
    // 优先使用数据包配置，否则使用本地配置
    public static boolean isForcePerspective() {
        // Example: with useDataPack true and dataPackForcePerspective null, FORCE_PERSPECTIVE's
        // value is returned; with it FALSE, false is returned even if the local config says true.
        if (useDataPack && dataPackForcePerspective != null) {
            return dataPackForcePerspective;
        }
        return FORCE_PERSPECTIVE.get();
    }
    
    public static String getLockPerspective() {
        if (useDataPack && dataPackLockPerspective != null) {
            return dataPackLockPerspective;
        }
        return LOCK_PERSPECTIVE.get();
    }
    
    public static boolean isPunishmentSwitch() {
        if (useDataPack && dataPackPunishmentSwitch != null) {
            return dataPackPunishmentSwitch;
        }
        return PUNISHMENT_SWITCH.get();
    }
    
    public static String getCommand() {
        if (useDataPack && dataPackCommand != null) {
            return dataPackCommand;
        }
        return COMMAND.get();
    }
    
    /**
     * Only the raw string is resolved here; CameraOffsetHandler does the parsing.
     */
    public static String getPerspectiveParamsT() {
        if (useDataPack && dataPackPerspectiveParamsT != null) {
            return dataPackPerspectiveParamsT;
        }
        return PERSPECTIVE_PARAMETERS_T.get();
    }
    
    public static String getPerspectiveParamsT2() {
        if (useDataPack && dataPackPerspectiveParamsT2 != null) {
            return dataPackPerspectiveParamsT2;
        }
        return PERSPECTIVE_PARAMETERS_T2.get();
    }
    
    /**
     * True from the first setDataPackConfig call until clearDataPackConfig, no matter which fields
     * were non-null.
     */
    public static boolean isUsingDataPackConfig() {
        return useDataPack;
    }
    
    // 获取数据包配置
    public static String getDataPackCommand() { return dataPackCommand; }
    /**
     * These return the raw data-pack fields, null where unset, with no fallback to the local
     * config.
     */
    public static Boolean getDataPackForcePerspective() { return dataPackForcePerspective; }
    public static String getDataPackPerspectiveParamsT() { return dataPackPerspectiveParamsT; }
    public static String getDataPackPerspectiveParamsT2() { return dataPackPerspectiveParamsT2; }
    public static String getDataPackLockPerspective() { return dataPackLockPerspective; }
    public static Boolean getDataPackPunishmentSwitch() { return dataPackPunishmentSwitch; }
    
    // 获取当前配置状态
    public static String getConfigState() {
        // Builds a multi-line summary from the merged getters; MainMod logs it during common
        // setup.
        StringBuilder sb = new StringBuilder();
        sb.append("配置状态:\n");
        sb.append("  使用数据包: ").append(useDataPack).append("\n");
        sb.append("  强制视角: ").append(isForcePerspective()).append("\n");
        sb.append("  锁定视角: ").append(getLockPerspective()).append("\n");
        sb.append("  惩罚开关: ").append(isPunishmentSwitch()).append("\n");
        sb.append("  命令: ").append(getCommand()).append("\n");
        sb.append("  参数T: ").append(getPerspectiveParamsT()).append("\n");
        sb.append("  参数T2: ").append(getPerspectiveParamsT2());
        return sb.toString();
    }
}
