/*
 * Keeps the client camera perspective in line with Config and with any temporary perspective that
 * PerspectiveManager holds for the local player, and passes the matching offset, yaw and pitch to
 * CameraOffsetHandler. The key handler either lets a perspective cycle through and applies its
 * parameters, or, in forced mode without a temporary perspective, optionally runs the configured
 * command and flags a reset. The END-phase tick handler does several things each tick. It re-reads
 * config on a timer and watches temporary settings for changes. It then follows perspective
 * changes, pulls the view back to a temporary perspective, or re-imposes the lock. The static
 * fields are last-seen values used to spot changes between calls. Most paths go through
 * applyPerspectiveParameters, which finishes by laying the temporary values over the config ones.
 */
package com.alratro.mod;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "alratro", value = Dist.CLIENT)
public class PlayerEventHandler {

    /**
     * Set by a blocked key press in forced mode and cleared by the next forced-mode tick that
     * reaches the lock logic, so that tick also reapplies offset parameters.
     */
    private static boolean shouldResetCamera = false;
    /**
     * Last perspective seen by the tick handler; starting as null makes the first tick count as a
     * change and apply parameters.
     */
    private static CameraType lastPerspective = null;
    /**
     * The lock in force, taken again from Config.getLockPerspective() whenever that changes.
     */
    private static CameraType lockPerspectiveType = null;
    /**
     * These three start empty while the compared values are non-empty source labels or config
     * strings, so the first config check always counts as a change.
     */
    private static String lastConfigSource = "";
    private static String lastParamsT = "";
    private static String lastParamsT2 = "";
    /**
     * Compared against the player's tick counter. If the player is recreated, the counter drops
     * below this value, and the check runs again at once.
     */
    private static long lastConfigCheckTick = 0;
    /**
     * Last temporary perspective and params seen, with null stored as empty; both are emptied
     * whenever no temporary perspective exists, so a new one is always treated as a change.
     */
    private static String lastTempParams = "";
    private static String lastTempPerspective = "";

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;

        if (!Config.isForcePerspective()) {
            // Acts only on a key event with action 1 that matches f_92103_; the cycle target is
            // computed ahead so its parameters are in place for that perspective.
            if (event.getAction() == 1 && mc.f_91066_.f_92103_.m_90832_(event.getKey(), event.getScanCode())) {
                CameraType currentPerspective = mc.f_91066_.m_92176_();
                CameraType newPerspective = getNextPerspective(currentPerspective);

                MainMod.LOGGER.debug("切换视角: {} -> {}", currentPerspective, newPerspective);

                // Third-person targets get their config parameters, which
                // applyPerspectiveParameters still skips if a temporary perspective names a
                // different one.
                if (newPerspective == CameraType.THIRD_PERSON_BACK || newPerspective == CameraType.THIRD_PERSON_FRONT) {
                    applyPerspectiveParameters(mc.f_91074_, newPerspective);
                } else if (newPerspective == CameraType.FIRST_PERSON) {
                    CameraOffsetHandler.removeCameraOffset(mc.f_91074_.m_20148_());
                }
            }
            // Returning here keeps the forced-mode handling below from running when forcing is
            // off.
            return;
        }

        if (event.getAction() == 1 && mc.f_91066_.f_92103_.m_90832_(event.getKey(), event.getScanCode())) {
            // In forced mode a temporary perspective is the only thing that lets the key cycle
            // perspectives; otherwise the press is punished and undone on the next tick.
            boolean hasTempPerspective = PerspectiveManager.hasTemporaryPerspective(mc.f_91074_);

            if (!hasTempPerspective) {
                if (Config.isPunishmentSwitch()) {
                    executeCommand(mc.f_91074_);
                }
                // Set even when no command runs, so the tick handler restores the lock and its
                // parameters.
                shouldResetCamera = true;
            } else {
                CameraType currentPerspective = mc.f_91066_.m_92176_();
                CameraType newPerspective = getNextPerspective(currentPerspective);

                MainMod.LOGGER.debug("有临时设置，允许切换视角: {} -> {}", currentPerspective, newPerspective);

                if (newPerspective == CameraType.THIRD_PERSON_BACK || newPerspective == CameraType.THIRD_PERSON_FRONT) {
                    applyPerspectiveParameters(mc.f_91074_, newPerspective);
                } else if (newPerspective == CameraType.FIRST_PERSON) {
                    CameraOffsetHandler.removeCameraOffset(mc.f_91074_.m_20148_());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null || mc.f_91074_ == null) return;

        // Re-check the config every 40 player ticks
        if (mc.f_91074_.f_19797_ - lastConfigCheckTick > 40 || mc.f_91074_.f_19797_ < lastConfigCheckTick) {
            // With the gap test "greater than 40", a check at tick 100 is followed by one at tick
            // 141, since 140 - 100 = 40 does not qualify.
            lastConfigCheckTick = mc.f_91074_.f_19797_;
            checkAndApplyConfigChanges(mc.f_91074_);
        }

        // Runs every tick in both modes, so edited temporary params take effect without waiting
        // for the config timer.
        checkAndApplyTempPerspectiveChanges(mc.f_91074_);

        if (!Config.isForcePerspective()) {
            CameraType currentPerspective = mc.f_91066_.m_92176_();
            if (currentPerspective != lastPerspective) {
                lastPerspective = currentPerspective;
                MainMod.LOGGER.debug("视角已改变: {}", currentPerspective);

                if (currentPerspective == CameraType.THIRD_PERSON_BACK || currentPerspective == CameraType.THIRD_PERSON_FRONT) {
                    applyPerspectiveParameters(mc.f_91074_, currentPerspective);
                } else if (currentPerspective == CameraType.FIRST_PERSON) {
                    CameraOffsetHandler.removeCameraOffset(mc.f_91074_.m_20148_());
                }
            }

            if (mc.f_91074_ != null) {
                boolean hasTempPerspective = PerspectiveManager.hasTemporaryPerspective(mc.f_91074_);
                // Even with forcing off, a temporary perspective wins: any other perspective is
                // switched back to it on each tick and the temporary offsets are applied again.
                if (hasTempPerspective) {
                    String tempPerspectiveStr = PerspectiveManager.getCurrentPerspective(mc.f_91074_);
                    CameraType tempPerspective = stringToCameraType(tempPerspectiveStr);
                    if (currentPerspective != tempPerspective) {
                        mc.f_91066_.m_92157_(tempPerspective);
                        mc.f_91066_.m_92172_();
                        MainMod.LOGGER.debug("恢复临时视角: {}", tempPerspective);
                        applyTempPerspectiveParameters(mc.f_91074_, tempPerspective);
                    }
                }
            }
            return;
        }

        // In forced mode a temporary perspective makes the tick behave like the unforced branch,
        // following changes and restoring the temporary perspective.
        boolean hasTempPerspective = PerspectiveManager.hasTemporaryPerspective(mc.f_91074_);
        if (hasTempPerspective) {
            CameraType currentPerspective = mc.f_91066_.m_92176_();

            if (currentPerspective != lastPerspective) {
                lastPerspective = currentPerspective;
                MainMod.LOGGER.debug("有临时设置，视角改变: {}", currentPerspective);

                if (currentPerspective == CameraType.THIRD_PERSON_BACK || currentPerspective == CameraType.THIRD_PERSON_FRONT) {
                    applyPerspectiveParameters(mc.f_91074_, currentPerspective);
                } else if (currentPerspective == CameraType.FIRST_PERSON) {
                    CameraOffsetHandler.removeCameraOffset(mc.f_91074_.m_20148_());
                }
            }

            if (mc.f_91074_ != null && hasTempPerspective) {
                String tempPerspectiveStr = PerspectiveManager.getCurrentPerspective(mc.f_91074_);
                CameraType tempPerspective = stringToCameraType(tempPerspectiveStr);
                if (currentPerspective != tempPerspective) {
                    mc.f_91066_.m_92157_(tempPerspective);
                    mc.f_91066_.m_92172_();
                    MainMod.LOGGER.debug("恢复临时视角: {}", tempPerspective);
                    applyTempPerspectiveParameters(mc.f_91074_, tempPerspective);
                }
            }
            // Returning here skips the lock, so the lock is not enforced while a temporary
            // perspective exists.
            return;
        }

        // The reset also reapplies the offset parameters, as does a change of the lock once one is
        // in force. The unconditional check below only restores the perspective.
        CameraType lastLockType = lockPerspectiveType;
        // lastLockType is read before getLockPerspectiveType runs, because that call overwrites
        // the field; comparing with the field afterwards would never see a change. While the field
        // is still null only the reset flag can trigger this block.
        if (shouldResetCamera || (lastLockType != null && getLockPerspectiveType() != lastLockType)) {
            CameraType lockType = getLockPerspectiveType();
            if (mc.f_91066_.m_92176_() != lockType) {
                MainMod.LOGGER.debug("强制重置视角为锁定视角: {}", lockType);
                mc.f_91066_.m_92157_(lockType);
                mc.f_91066_.m_92172_();
                applyPerspectiveParameters(mc.f_91074_, lockType);
            }
            // Cleared even when the perspective already matched the lock, so one key press leads
            // to at most one reset.
            shouldResetCamera = false;
        }

        // Runs on every forced tick, so any perspective change not made through this class is
        // undone by the next tick, though without reapplying parameters.
        CameraType lockType = getLockPerspectiveType();
        if (mc.f_91066_.m_92176_() != lockType) {
            mc.f_91066_.m_92157_(lockType);
            mc.f_91066_.m_92172_();
        }
    }

    /**
     * Reads and maps the config string on every call and, when the result differs from the cached
     * field, stores it and logs; the block above relies on this side effect to notice a lock
     * change.
     */
    private static CameraType getLockPerspectiveType() {
        String lockPerspective = Config.getLockPerspective();
        CameraType type = stringToCameraType(lockPerspective);
        if (lockPerspectiveType != type) {
            lockPerspectiveType = type;
            MainMod.LOGGER.info("锁定视角类型: {} -> {}", lockPerspective, lockPerspectiveType);
        }
        return lockPerspectiveType;
    }

    /**
     * Cycles first person to back, back to front and front to first person; the switch covers all
     * three constants, so no default is needed.
     */
    private static CameraType getNextPerspective(CameraType current) {
        return switch (current) {
            case FIRST_PERSON -> CameraType.THIRD_PERSON_BACK;
            case THIRD_PERSON_BACK -> CameraType.THIRD_PERSON_FRONT;
            case THIRD_PERSON_FRONT -> CameraType.FIRST_PERSON;
        };
    }

    /**
     * Only a LocalPlayer is handled; other players return at once. First person is passed through
     * too, and there the all-zero parameter string removes the offset if it parses to zeros.
     */
    public static void refreshPlayerConfig(Player player) {
        if (!(player instanceof LocalPlayer localPlayer)) return;

        CameraType currentPerspective = Minecraft.m_91087_().f_91066_.m_92176_();

        MainMod.LOGGER.info("🔄 为玩家 {} 刷新视角配置", player.m_7755_().getString());

        applyPerspectiveParameters(localPlayer, currentPerspective);

        MainMod.LOGGER.info("✅ 玩家 {} 的视角配置已刷新", player.m_7755_().getString());
    }

    /**
     * When a temporary perspective exists, its stored string is compared with the enum name, for
     * example THIRD_PERSON_BACK, and on a mismatch nothing is set, removed or overlaid.
     */
    private static void applyPerspectiveParameters(LocalPlayer player, CameraType perspective) {
        if (PerspectiveManager.hasTemporaryPerspective(player)) {
            String tempPerspectiveStr = PerspectiveManager.getCurrentPerspective(player);
            String currentPerspectiveStr = perspective.name();
            if (!tempPerspectiveStr.equals(currentPerspectiveStr)) {
                MainMod.LOGGER.debug("临时视角({})与当前视角({})不同，不应用配置参数", tempPerspectiveStr, currentPerspectiveStr);
                return;
            }
        }

        String params;
        if (perspective == CameraType.THIRD_PERSON_BACK) {
            params = Config.getPerspectiveParamsT();
        } else if (perspective == CameraType.THIRD_PERSON_FRONT) {
            params = Config.getPerspectiveParamsT2();
        } else {
            // Any perspective other than the two third-person ones gets five zero values.
            params = "0.0 0.0 0.0 0.0 0.0";
        }

        MainMod.LOGGER.debug("获取配置参数: {} -> {}", perspective, params);

        CameraOffsetHandler.CameraOffsetData offset = CameraOffsetHandler.parseParameters(params);
        // A null parse result leaves any existing offset untouched, but the temporary overlay
        // below still runs.
        if (offset != null) {
            boolean hasOffset = offset.offset.x != 0 || offset.offset.y != 0 || offset.offset.z != 0 ||
                    offset.yaw != 0 || offset.pitch != 0;

            if (hasOffset) {
                CameraOffsetHandler.setCameraOffset(player.m_20148_(), offset.offset, offset.yaw, offset.pitch);
                MainMod.LOGGER.debug("应用视角参数: {} -> x:{}, y:{}, z:{}, yaw:{}, pitch:{}",
                        perspective, offset.offset.x, offset.offset.y, offset.offset.z, offset.yaw, offset.pitch);
            } else {
                // All-zero parameters remove the entry rather than storing a zero offset.
                CameraOffsetHandler.removeCameraOffset(player.m_20148_());
            }
        }

        // Applied last so temporary values replace the config ones just set.
        applyTempPerspectiveParameters(player, perspective);
    }

    /**
     * Only ever sets an offset: an all-zero temporary setting leaves the current offset as it is,
     * and the perspective argument is used only in the log line.
     */
    private static void applyTempPerspectiveParameters(LocalPlayer player, CameraType perspective) {
        if (PerspectiveManager.hasTemporaryPerspective(player)) {
            PerspectiveManager.PlayerPerspectiveData data = PerspectiveManager.getPlayerData(player);
            if (data != null && data.hasTemporarySettings) {
                Vector3f tempOffset = data.cameraOffset;
                float tempYaw = data.cameraYaw;
                float tempPitch = data.cameraPitch;

                boolean hasTempOffset = tempOffset.x != 0 || tempOffset.y != 0 || tempOffset.z != 0 ||
                        tempYaw != 0 || tempPitch != 0;

                if (hasTempOffset) {
                    CameraOffsetHandler.setCameraOffset(player.m_20148_(), tempOffset, tempYaw, tempPitch);
                    MainMod.LOGGER.debug("应用临时视角参数: {} -> x:{}, y:{}, z:{}, yaw:{}, pitch:{}",
                            perspective, tempOffset.x, tempOffset.y, tempOffset.z, tempYaw, tempPitch);
                }
            }
        }
    }

    /**
     * Accepts short and full names with case-sensitive matching; null or anything else, such as
     * "t" in lower case, falls back to FIRST_PERSON.
     */
    private static CameraType stringToCameraType(String perspectiveStr) {
        if (perspectiveStr == null) return CameraType.FIRST_PERSON;
        if (perspectiveStr.equals("F") || perspectiveStr.equals("FIRST_PERSON"))
            return CameraType.FIRST_PERSON;
        if (perspectiveStr.equals("T") || perspectiveStr.equals("THIRD_PERSON_BACK"))
            return CameraType.THIRD_PERSON_BACK;
        if (perspectiveStr.equals("T2") || perspectiveStr.equals("THIRD_PERSON_FRONT"))
            return CameraType.THIRD_PERSON_FRONT;
        return CameraType.FIRST_PERSON;
    }

    /**
     * A null or blank command does nothing. Each %player% is replaced with the player's name, so
     * "/kill %player%" becomes "kill " plus the name, passed to m_246623_ without the slash. Text
     * without a leading slash goes to m_246175_. Exceptions are logged and not rethrown.
     */
    private static void executeCommand(LocalPlayer player) {
        String command = Config.getCommand();
        if (command == null || command.trim().isEmpty()) return;
        command = command.replace("%player%", player.m_7755_().getString());
        try {
            String configSource = Config.isUsingDataPackConfig() ? "数据包" : "本地";
            MainMod.LOGGER.info("🚀 执行命令 (强制视角: {}, 来源: {}): {}", Config.isForcePerspective(), configSource, command);
            if (command.startsWith("/"))
                player.f_108617_.m_246623_(command.substring(1));
            else
                player.f_108617_.m_246175_(command);
        } catch (Exception e) {
            MainMod.LOGGER.error("❌ 执行命令失败", e);
        }
    }

    private static void checkAndApplyConfigChanges(LocalPlayer player) {
        String currentConfigSource = Config.isUsingDataPackConfig() ? "datapack" : "local";
        String currentParamsT = Config.getPerspectiveParamsT();
        String currentParamsT2 = Config.getPerspectiveParamsT2();

        boolean configChanged = false;

        // Source and both parameter strings are compared separately so each change gets its own
        // log line, but any one of them triggers the same reapply.
        if (!lastConfigSource.equals(currentConfigSource)) {
            configChanged = true;
            MainMod.LOGGER.debug("配置来源变化: {} -> {}", lastConfigSource, currentConfigSource);
        }
        if (!lastParamsT.equals(currentParamsT)) {
            configChanged = true;
            MainMod.LOGGER.debug("第三人称后参数变化: {} -> {}", lastParamsT, currentParamsT);
        }
        if (!lastParamsT2.equals(currentParamsT2)) {
            configChanged = true;
            MainMod.LOGGER.debug("第三人称前参数变化: {} -> {}", lastParamsT2, currentParamsT2);
        }

        if (configChanged) {
            CameraType currentPerspective = Minecraft.m_91087_().f_91066_.m_92176_();
            // Only third-person perspectives are reapplied here; in first person the new values
            // are just recorded.
            if (currentPerspective == CameraType.THIRD_PERSON_BACK || currentPerspective == CameraType.THIRD_PERSON_FRONT) {
                MainMod.LOGGER.info("🔄 检测到配置变化，重新应用视角参数");
                applyPerspectiveParameters(player, currentPerspective);
            }
            // The last-seen values change only when something differed, which leaves them the same
            // as updating every time.
            lastConfigSource = currentConfigSource;
            lastParamsT = currentParamsT;
            lastParamsT2 = currentParamsT2;
        }
    }

    /**
     * Both nullable fields are normalised to empty strings before comparing. A change in either
     * one triggers the temporary overlay, for example perspective "T" becoming "T2" with the same
     * params.
     */
    private static void checkAndApplyTempPerspectiveChanges(LocalPlayer player) {
        if (!PerspectiveManager.hasTemporaryPerspective(player)) {
            if (!lastTempPerspective.isEmpty() || !lastTempParams.isEmpty()) {
                lastTempPerspective = "";
                lastTempParams = "";
            }
            return;
        }

        PerspectiveManager.PlayerPerspectiveData data = PerspectiveManager.getPlayerData(player);
        if (data != null && data.hasTemporarySettings) {
            String currentTempPerspective = data.temporaryPerspective;
            String currentTempParams = data.params != null ? data.params : "";

            if (currentTempPerspective == null) currentTempPerspective = "";

            if (!currentTempPerspective.equals(lastTempPerspective) || !currentTempParams.equals(lastTempParams)) {
                MainMod.LOGGER.debug("临时视角参数变化: {} -> {}",
                        lastTempPerspective + ":" + lastTempParams,
                        currentTempPerspective + ":" + currentTempParams);

                CameraType perspective = stringToCameraType(currentTempPerspective);
                if (perspective != null) {
                    applyTempPerspectiveParameters(player, perspective);
                }

                lastTempPerspective = currentTempPerspective;
                lastTempParams = currentTempParams;
            }
        }
    }
}
