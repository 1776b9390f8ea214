/*
 * Registers a command tree under "Summer XTJL F5" when the command-registration event fires, with
 * set, reload, help and debug branches. Set turns a perspective letter into an internal constant
 * and, when numbers are given, checks that there are five. It then reloads config through
 * SimpleDataPackLoader and, for each target, clears either the camera offset or the whole
 * perspective before storing a temporary perspective in PerspectiveManager. Reload re-reads
 * config, resets each player and refreshes them. Help and debug only print Config and
 * PerspectiveManager state. Handlers return 1 after success and 0 after sending a failure message.
 */
package com.alratro.mod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the static handler below to the event bus for the "alratro" mod id, so
 * no instance is ever created.
 */
@Mod.EventBusSubscriber(modid = "alratro")
public class PerspectiveCommand {

    /**
     * Runs once per registration event and builds the full literal chain, so every subcommand is
     * reached only through "Summer XTJL F5".
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requires check with level 2 sits on the root literal, so it gates every branch
        // beneath it, help and debug included. Under set, the perspective node is executable on
        // its own and also accepts a greedy "params" node. Because that node is greedy, everything
        // after the perspective word, including commas, reaches the handler as one string.
        dispatcher.register(
                Commands.m_82127_("Summer")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("XTJL")
                                .then(Commands.m_82127_("F5")
                                        // Set 子命令
                                        .then(Commands.m_82127_("set")
                                                .then(Commands.m_82129_("target", EntityArgument.m_91470_())
                                                        .then(Commands.m_82129_("perspective", StringArgumentType.string())
                                                                .executes(PerspectiveCommand::setPerspectiveNoParams)
                                                                .then(Commands.m_82129_("params", StringArgumentType.greedyString())
                                                                        .executes(PerspectiveCommand::setPerspectiveWithParams)
                                                                )
                                                        )
                                                )
                                        )
                                        // Reload 子命令
                                        .then(Commands.m_82127_("reload")
                                                .executes(PerspectiveCommand::reloadSelf)
                                                .then(Commands.m_82129_("target", EntityArgument.m_91470_())
                                                        .executes(PerspectiveCommand::reloadTarget)
                                                )
                                        )
                                        // Help 子命令
                                        .then(Commands.m_82127_("help")
                                                .executes(PerspectiveCommand::showHelp)
                                        )
                                        // Debug 子命令
                                        .then(Commands.m_82127_("debug")
                                                .executes(PerspectiveCommand::showDebugInfo)
                                        )
                                )
                        )
        );
    }

    /**
     * 执行 set 命令（无参数）- 每次都重新加载配置
     */
    private static int setPerspectiveNoParams(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // An unknown letter is rejected before config is reloaded or any player is touched, so a
        // typo changes nothing.
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "target");
        String perspectiveStr = StringArgumentType.getString(context, "perspective");

        String perspective = parsePerspective(perspectiveStr);
        if (perspective == null) {
            context.getSource().m_81352_(Component.m_237113_("§c无效的视角类型! 可选: F, T, T2"));
            return 0;
        }

        // 重新加载配置参数
        reloadConfigForSetCommand();

        // 为每个目标玩家设置视角，使用强制切换
        for (ServerPlayer player : targets) {
            // Passing null params tells PerspectiveManager that no custom numbers were given. The
            // reload above runs once, before the loop, so every target gets the same freshly
            // loaded config.
            applyPerspectiveWithForceSwitch(player, perspective, null);
        }

        context.getSource().m_288197_(() ->
                        Component.m_237113_("§a已为 " + targets.size() + " 名玩家设置视角: " + getPerspectiveName(perspective) + " (已自动切换)"),
                false);

        // The return value is 1 whatever the number of targets, so callers counting successes see
        // one per command, not one per player.
        return 1;
    }

    /**
     * 执行 set 命令（带参数）- 每次都重新加载配置
     */
    private static int setPerspectiveWithParams(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "target");
        String perspectiveStr = StringArgumentType.getString(context, "perspective");
        // The string is read raw here and handed on unchanged. Only isValidParams normalises its
        // own copy, so "5,4,3,5,5" passes validation yet reaches setTemporaryPerspective still
        // containing commas.
        String params = StringArgumentType.getString(context, "params");

        String perspective = parsePerspective(perspectiveStr);
        if (perspective == null) {
            context.getSource().m_81352_(Component.m_237113_("§c无效的视角类型! 可选: F, T, T2"));
            return 0;
        }

        // 验证参数格式
        if (!isValidParams(params)) {
            context.getSource().m_81352_(Component.m_237113_("§c参数格式错误! 需要5个数字，例如: 5 4 3 5 5"));
            return 0;
        }

        // 重新加载配置参数
        reloadConfigForSetCommand();

        // 为每个目标玩家设置视角，使用强制切换
        for (ServerPlayer player : targets) {
            applyPerspectiveWithForceSwitch(player, perspective, params);
        }

        context.getSource().m_288197_(() ->
                        Component.m_237113_(String.format("§a已为 %d 名玩家设置视角: %s 参数: %s (已自动切换)",
                                targets.size(), getPerspectiveName(perspective), params)),
                false);

        return 1;
    }

    /**
     * 重置自身命令
     */
    private static int reloadSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player;
        try {
            // If the source cannot supply a player, this call throws CommandSyntaxException. It is
            // caught so the sender gets the "in game only" message and a 0 result instead of a
            // generic command error.
            player = context.getSource().m_81375_();
        } catch (CommandSyntaxException e) {
            context.getSource().m_81352_(Component.m_237113_("§c只能在游戏中执行此命令"));
            return 0;
        }

        // 执行reload操作
        executeReloadForPlayer(player);
        context.getSource().m_288197_(() ->
                Component.m_237113_("§a已重新加载你的视角配置"), false);
        return 1;
    }

    /**
     * 重置目标命令
     */
    private static int reloadTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Each player in the loop goes through executeReloadForPlayer, which reloads config
        // itself. With three targets, the config is therefore reloaded three times.
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "target");

        // 为每个目标玩家执行reload操作
        for (ServerPlayer player : targets) {
            executeReloadForPlayer(player);
        }
        context.getSource().m_288197_(() ->
                Component.m_237113_("§a已为 " + targets.size() + " 名玩家重新加载视角配置"), false);
        return 1;
    }

    /**
     * 帮助命令
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        // Output is built entirely from Config getters at call time and changes no state.
        CommandSourceStack source = context.getSource();

        source.m_288197_(() -> Component.m_237113_("§6=== AlraTro F5 Mod 帮助信息 ==="), false);

        source.m_288197_(() -> Component.m_237113_("§a当前配置状态:"), false);
        source.m_288197_(() -> Component.m_237113_("  §f配置来源: " + (Config.isUsingDataPackConfig() ? "§a数据包配置" : "§c本地配置")), false);
        source.m_288197_(() -> Component.m_237113_("  §f强制视角: " + (Config.isForcePerspective() ? "§a启用" : "§c禁用")), false);

        // The lock, punishment and parameter lines are shown only when force-perspective is on.
        // With it off, help stops after the two status lines and goes straight to the command
        // list.
        if (Config.isForcePerspective()) {
            String lockType = Config.getLockPerspective();
            String lockName = getPerspectiveNameFromShort(lockType);
            source.m_288197_(() -> Component.m_237113_("  §f锁定视角: " + lockName + " (" + lockType + ")"), false);
            source.m_288197_(() -> Component.m_237113_("  §f惩罚开关: " + (Config.isPunishmentSwitch() ? "§a开启" : "§c关闭")), false);
            if (Config.isPunishmentSwitch()) {
                source.m_288197_(() -> Component.m_237113_("  §f惩罚命令: " + Config.getCommand()), false);
            }
            source.m_288197_(() -> Component.m_237113_("  §f第三人称后参数: " + Config.getPerspectiveParamsT()), false);
            source.m_288197_(() -> Component.m_237113_("  §f第三人称前参数: " + Config.getPerspectiveParamsT2()), false);
        }

        source.m_288197_(() -> Component.m_237113_("§6=== 可用命令 ==="), false);

        source.m_288197_(() -> Component.m_237113_("§e/Summer XTJL F5 set <目标玩家> <F/T/T2> [参数]"), false);
        source.m_288197_(() -> Component.m_237113_("  §7为指定玩家设置临时视角并自动切换视角（覆盖强制视角）"), false);
        source.m_288197_(() -> Component.m_237113_("  §7F=第一人称, T=第三人称后方, T2=第三人称前方"), false);
        source.m_288197_(() -> Component.m_237113_("  §7参数格式: x y z yaw pitch (5个数字)"), false);
        source.m_288197_(() -> Component.m_237113_("  §7例如: /Summer XTJL F5 set @p T 5 4 3 5 5"), false);

        source.m_288197_(() -> Component.m_237113_("§e/Summer XTJL F5 reload [目标玩家]"), false);
        source.m_288197_(() -> Component.m_237113_("  §7重置并刷新视角配置"), false);
        source.m_288197_(() -> Component.m_237113_("  §7重置所有玩家的临时视角设置"), false);
        source.m_288197_(() -> Component.m_237113_("  §7刷新所有玩家的视角参数"), false);
        source.m_288197_(() -> Component.m_237113_("  §7如果没有添加目标选择器，就对发送这个命令的玩家执行"), false);
        source.m_288197_(() -> Component.m_237113_("  §7例如: /Summer XTJL F5 reload @a"), false);

        source.m_288197_(() -> Component.m_237113_("§e/Summer XTJL F5 debug"), false);
        source.m_288197_(() -> Component.m_237113_("  §7显示调试信息"), false);

        source.m_288197_(() -> Component.m_237113_("§e/Summer XTJL F5 help"), false);
        source.m_288197_(() -> Component.m_237113_("  §7显示此帮助信息"), false);

        return 1;
    }

    /**
     * 调试命令
     */
    private static int showDebugInfo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        source.m_288197_(() -> Component.m_237113_("§6=== AlraTro F5 Mod 调试信息 ==="), false);

        // 配置状态
        String configState = Config.getConfigState();
        // getConfigState is split on newlines so each line is sent as its own message. The loop
        // variable is a fresh final per iteration, which lets each lambda capture its own line.
        for (String line : configState.split("\n")) {
            source.m_288197_(() -> Component.m_237113_("§7" + line), false);
        }

        // 数据包配置详情
        source.m_288197_(() -> Component.m_237113_("§6=== 数据包配置详情 ==="), false);
        // A null data-pack getter is shown as unset. A non-null value, even an empty or false one,
        // is shown as set in green.
        source.m_288197_(() -> Component.m_237113_("§7数据包命令: " + (Config.getDataPackCommand() != null ? "§a" + Config.getDataPackCommand() : "§c未设置")), false);
        source.m_288197_(() -> Component.m_237113_("§7数据包强制视角: " + (Config.getDataPackForcePerspective() != null ? "§a" + Config.getDataPackForcePerspective() : "§c未设置")), false);
        source.m_288197_(() -> Component.m_237113_("§7数据包锁定视角: " + (Config.getDataPackLockPerspective() != null ? "§a" + Config.getDataPackLockPerspective() : "§c未设置")), false);
        source.m_288197_(() -> Component.m_237113_("§7数据包惩罚开关: " + (Config.getDataPackPunishmentSwitch() != null ? "§a" + Config.getDataPackPunishmentSwitch() : "§c未设置")), false);
        source.m_288197_(() -> Component.m_237113_("§7数据包参数T: " + (Config.getDataPackPerspectiveParamsT() != null ? "§a" + Config.getDataPackPerspectiveParamsT() : "§c未设置")), false);
        source.m_288197_(() -> Component.m_237113_("§7数据包参数T2: " + (Config.getDataPackPerspectiveParamsT2() != null ? "§a" + Config.getDataPackPerspectiveParamsT2() : "§c未设置")), false);

        // 本地配置详情
        source.m_288197_(() -> Component.m_237113_("§6=== 本地配置详情 ==="), false);
        // These lines read the local config entries directly rather than through the Config
        // getters, so they show local values even while data-pack config is in use.
        source.m_288197_(() -> Component.m_237113_("§7本地命令: " + Config.COMMAND.get()), false);
        source.m_288197_(() -> Component.m_237113_("§7本地强制视角: " + Config.FORCE_PERSPECTIVE.get()), false);
        source.m_288197_(() -> Component.m_237113_("§7本地锁定视角: " + Config.LOCK_PERSPECTIVE.get()), false);
        source.m_288197_(() -> Component.m_237113_("§7本地惩罚开关: " + Config.PUNISHMENT_SWITCH.get()), false);
        source.m_288197_(() -> Component.m_237113_("§7本地参数T: " + Config.PERSPECTIVE_PARAMETERS_T.get()), false);
        source.m_288197_(() -> Component.m_237113_("§7本地参数T2: " + Config.PERSPECTIVE_PARAMETERS_T2.get()), false);

        // 玩家临时设置详情
        source.m_288197_(() -> Component.m_237113_("§6=== 玩家临时设置 ==="), false);
        // The broad catch covers both a source without a player and any failure from
        // PerspectiveManager. Either way the debug output ends with one line instead of aborting
        // the earlier sections.
        try {
            Player player = source.m_81375_();
            PerspectiveManager.PlayerPerspectiveData data = PerspectiveManager.getPlayerData(player);
            source.m_288197_(() -> Component.m_237113_("§7临时视角: " + (data.temporaryPerspective != null ? data.temporaryPerspective : "无")), false);
            source.m_288197_(() -> Component.m_237113_("§7临时参数: " + data.params), false);
            source.m_288197_(() -> Component.m_237113_("§7有临时设置: " + data.hasTemporarySettings), false);
        } catch (Exception e) {
            source.m_288197_(() -> Component.m_237113_("§7无法获取玩家数据"), false);
        }

        return 1;
    }

    /**
     * 解析视角字符串
     */
    private static String parsePerspective(String perspectiveStr) {
        // Matching is case-insensitive, so "t2" and "T2" both map to THIRD_PERSON_FRONT. Any other
        // text, including "FIRST_PERSON" itself, returns null, which callers treat as invalid
        // input.
        switch (perspectiveStr.toUpperCase()) {
            case "F":
                return "FIRST_PERSON";
            case "T":
                return "THIRD_PERSON_BACK";
            case "T2":
                return "THIRD_PERSON_FRONT";
            default:
                return null;
        }
    }

    /**
     * 获取视角显示名称
     */
    private static String getPerspectiveName(String perspective) {
        // Every value parsePerspective can return hits a named case. The default branch is reached
        // only for strings from elsewhere.
        switch (perspective) {
            case "FIRST_PERSON":
                return "第一人称 (F)";
            case "THIRD_PERSON_BACK":
                return "第三人称后 (T)";
            case "THIRD_PERSON_FRONT":
                return "第三人称前 (T2)";
            default:
                return "未知视角";
        }
    }

    /**
     * 根据短名称获取视角显示名称
     */
    private static String getPerspectiveNameFromShort(String shortName) {
        // This maps the short letter form stored in config (F, T, T2) rather than the internal
        // constants, so it suits Config.getLockPerspective. It ignores case in the same way as
        // parsePerspective.
        switch (shortName.toUpperCase()) {
            case "F":
                return "第一人称";
            case "T":
                return "第三人称后方";
            case "T2":
                return "第三人称前方";
            default:
                return "未知";
        }
    }

    /**
     * 验证参数格式
     */
    private static boolean isValidParams(String params) {
        try {
            // 逗号和空格均可作为分隔符
            String cleanParams = params.replace(',', ' ').trim();
            String[] parts = cleanParams.split("\\s+");
            // An empty or all-blank string trims to "", and splitting that yields one empty part,
            // so it fails here. Four or six numbers fail the same way.
            if (parts.length != 5) {
                return false;
            }
            for (String part : parts) {
                // Anything Float.parseFloat accepts counts as a number, such as "1e3" or "-2.5".
                // The first unparseable part throws, which the catch turns into false.
                Float.parseFloat(part);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 设置命令专用配置重新加载方法
     */
    private static void reloadConfigForSetCommand() {
        // A failed reload is logged and swallowed, so the set command still goes on to apply the
        // perspective using whatever config was loaded before.
        try {
            // 重新加载配置参数
            SimpleDataPackLoader.reloadConfig();

            // 记录重新加载日志
            MainMod.LOGGER.info("🎯 Set命令执行时重新加载配置参数");
            // These log lines read Config after the reload, so they record the values the
            // following apply step will actually see.
            MainMod.LOGGER.info("  当前配置来源: {}", Config.isUsingDataPackConfig() ? "数据包" : "本地");
            MainMod.LOGGER.info("  第三人称后参数: {}", Config.getPerspectiveParamsT());
            MainMod.LOGGER.info("  第三人称前参数: {}", Config.getPerspectiveParamsT2());

        } catch (Exception e) {
            MainMod.LOGGER.error("❌ Set命令重新加载配置失败: {}", e.getMessage());
        }
    }

    /**
     * 应用视角设置并强制切换视角
     */
    private static void applyPerspectiveWithForceSwitch(ServerPlayer player, String perspective, String params) {
        // 获取当前视角
        String currentPerspective = PerspectiveManager.getCurrentPerspective(player);
        MainMod.LOGGER.info("🔁 应用视角设置 - 当前: {} -> 目标: {}", currentPerspective, perspective);

        // 如果当前视角和新视角相同，清除旧的偏移量后重新应用参数
        boolean isSamePerspective = currentPerspective.equals(perspective);

        if (isSamePerspective) {
            // 相同视角时只清除旧的偏移量
            MainMod.LOGGER.info("🎯 相同视角类型，重新应用参数");
            // When the perspective is unchanged, only the player's stored camera offset is
            // removed, so the new params replace the old offset without a full reset. Setting T
            // twice with different numbers therefore takes this branch.
            CameraOffsetHandler.removeCameraOffset(player.m_20148_());
        } else {
            // 如果视角不同，使用标准重置流程
            PerspectiveManager.resetPerspective(player);
        }

        // 设置新的临时视角
        PerspectiveManager.setTemporaryPerspective(player, perspective, params);

        MainMod.LOGGER.info("✅ 为玩家 {} 设置视角: {} (已强制切换)", player.m_7755_().getString(), getPerspectiveName(perspective));
    }

    /**
     * 执行玩家的reload操作
     */
    private static void executeReloadForPlayer(Player player) {
        // The steps below must stay in this order: config is reloaded first, so the reset and
        // refresh work from the newest values.
        MainMod.LOGGER.info("🔄 为玩家 {} 执行reload操作", player.m_7755_().getString());

        // 1. 重新加载配置
        SimpleDataPackLoader.reloadConfig();

        // 2. 重置玩家临时视角
        PerspectiveManager.resetPerspective(player);

        // 3. 强制刷新当前视角参数
        refreshPlayerPerspective(player);

        MainMod.LOGGER.info("✅ 玩家 {} 的reload操作完成", player.m_7755_().getString());
    }

    /**
     * 刷新玩家的视角参数
     */
    private static void refreshPlayerPerspective(Player player) {
        // 服务器端只记录日志
        if (!player.m_9236_().m_5776_()) {
            // When the level check is false, this only logs and changes nothing, so on that side
            // the reset above is the only effect on the player.
            MainMod.LOGGER.info("🖥️ 服务器端为玩家 {} 刷新视角参数", player.m_7755_().getString());
        } else {
            // 客户端直接调用刷新
            PlayerEventHandler.refreshPlayerConfig(player);
        }
    }
}
