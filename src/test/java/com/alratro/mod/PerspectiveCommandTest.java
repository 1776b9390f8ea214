/*
 * Exercises the Summer XTJL F5 command on one game shared by all tests through BootedGame. A
 * leading slash runs it as player Dev with replies printed as [chat]; without it the console runs
 * it and replies print as [console]. Covered are set with and without parameters, reload for self
 * or for targets, help showing live settings, debug, and errors going back to whichever source ran
 * the command.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

class PerspectiveCommandTest extends BootedGame {
    @Test
    void setWithoutParamsTakesTheConfigOffsetAndWithParamsItsOwn() throws Exception {
        // Clears any temporary perspective left by another test, so set without parameters falls
        // back to the config offset.
        game.play("/Summer XTJL F5 reload");

        String printed = game.play("/Summer XTJL F5 set @p T");
        assertTrue(printed.contains("[chat] §a已为 1 名玩家设置视角: 第三人称后 (T) (已自动切换)"));
        // The config T of -1.5,-0.3,1.0,-10.0,0.0, as debug lists it, moves the camera to x 1.65,
        // y 65.32 and yaw -10.
        assertEquals("camera THIRD_PERSON_BACK 1.65 65.32 -3.28 yaw -10.00 pitch 0.00", Game.camera(printed));

        printed = game.play("/Summer XTJL F5 set @p T 0,2,0,0,30");
        assertTrue(printed.contains("[chat] §a已为 1 名玩家设置视角: 第三人称后 (T) 参数: 0,2,0,0,30 (已自动切换)"));
        // 0,2,0,0,30 lifts the eye from 65.62 to 67.62 and sets pitch 30, with the camera 4 behind
        // at z -4.
        assertEquals("camera THIRD_PERSON_BACK 0.00 67.62 -4.00 yaw 0.00 pitch 30.00", Game.camera(printed));
    }

    @Test
    void reloadClearsTheTemporaryPerspectiveOfSelfOrTargets() throws Exception {
        game.play("/Summer XTJL F5 set @p T2 0 2 0 0 30");
        assertTrue(game.play("/Summer XTJL F5 reload").contains("[chat] §a已重新加载你的视角配置"));
        assertFalse(PerspectiveManager.hasTemporaryPerspective(game.host.serverPlayer));

        game.play("/Summer XTJL F5 set @p T2 0 2 0 0 30");
        // No slash: the console reloads every player matched by @a.
        assertTrue(game.play("Summer XTJL F5 reload @a").contains("[console] §a已为 1 名玩家重新加载视角配置"));
        assertFalse(PerspectiveManager.hasTemporaryPerspective(game.host.serverPlayer));
    }

    @Test
    void helpShowsTheLiveSettingsAndTheCommands() throws Exception {
        String printed = game.play("/Summer XTJL F5 help");

        assertTrue(printed.startsWith("[chat] §6=== AlraTro F5 Mod 帮助信息 ==="));
        assertTrue(printed.contains("[chat]   §f配置来源: §c本地配置"));
        assertTrue(printed.contains("[chat]   §f强制视角: §c禁用"));
        assertFalse(printed.contains("锁定视角"), "the lock shows only while it is forced");
        assertTrue(printed.contains("[chat] §e/Summer XTJL F5 reload [目标玩家]"));
    }

    @Test
    void debugShowsTheConfigAndThePlayersTemporaryPerspective() throws Exception {
        game.play("/Summer XTJL F5 set @p T2 1 2 3 4 5");
        String printed = game.play("/Summer XTJL F5 debug");

        assertTrue(printed.contains("[chat] §7  参数T: -1.5,-0.3,1.0,-10.0,0.0"));
        assertTrue(printed.contains("[chat] §7数据包参数T: §c未设置"));
        assertTrue(printed.contains("[chat] §7临时视角: THIRD_PERSON_FRONT"));
        assertTrue(printed.contains("[chat] §7临时参数: 1 2 3 4 5"));
        // From the console, debug has no player data to read.
        assertTrue(game.play("Summer XTJL F5 debug").contains("[console] §7无法获取玩家数据"));
    }

    @Test
    void errorsAreReportedToWhoeverRanTheCommand() throws Exception {
        assertTrue(game.play("/Summer XTJL F5 set @p X").contains("[chat] §c无效的视角类型! 可选: F, T, T2"));
        assertTrue(game.play("/Summer XTJL F5 set @p T 1 2 3").contains("[chat] §c参数格式错误! 需要5个数字，例如: 5 4 3 5 5"));
        assertTrue(game.play("/Summer XTJL F5 set @p T 1 2 x 4 5").contains("[chat] §c参数格式错误!"));
        assertTrue(game.play("/Summer XTJL F5 set nobody T").contains("[chat] No player was found"));
        assertTrue(game.play("Summer XTJL F5 reload").contains("[console] §c只能在游戏中执行此命令"));

        List<String> messages = new ArrayList<>();
        // At permission level 1 the command's requirement fails, so the dispatcher fails with its
        // unknown-command text and runCommand hands that to the same source.
        game.host.runCommand("Summer XTJL F5 help", new CommandSourceStack(game.host.server, game.host.serverPlayer, 1, messages::add));
        assertEquals(List.of("Unknown or incomplete command"), messages);
    }
}
