/*
 * After the camera's setup method finishes, moves the camera by the offset stored in
 * CameraOffsetHandler for the entity's UUID, then adds that entry's yaw and pitch to the two
 * shadowed angle fields. The offset is measured in a frame turned by the sum of the current angles
 * and the stored ones, so z follows the adjusted view direction while x stays horizontal and y
 * stays vertical.
 */
package com.alratro.mixin;

import com.alratro.mod.CameraOffsetHandler;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    
    @Shadow private float f_90557_;
    @Shadow private float f_90558_;
    @Shadow private float f_90562_;
    @Shadow private Entity f_90551_;
    @Shadow private boolean f_90560_;
    
    @Shadow public abstract Vec3 m_90583_();
    @Shadow public abstract void m_90584_(double x, double y, double z);

    @Inject(method = "setup", at = @At("TAIL"))
    private void onSetup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        if (entity != null) {
            CameraOffsetHandler.CameraOffsetData offsetData = CameraOffsetHandler.getCameraOffset(entity.m_20148_());
            // A null entity, an absent entry or an entry whose five values are all zero leaves the
            // camera exactly as setup left it.
            if (offsetData != null && (offsetData.offset.x != 0 || offsetData.offset.y != 0 || offsetData.offset.z != 0 || 
                                      offsetData.yaw != 0 || offsetData.pitch != 0)) {
                
                // 参数系统：x,y,z,yaw,pitch
                // - yaw: 增加为正数，减少为负数
                // - pitch: 增加为正数，减少为负数
                // - x: 左右移动，增加为正数（右），负数（左）
                // - y: 上下移动，增加为正数（上），负数（下）
                // - z: 前后移动，增加为正数（前），负数（后）
                
                // 计算旋转后的偏移向量
                float yawRad = (float)Math.toRadians(this.f_90558_ + offsetData.yaw);
                float pitchRad = (float)Math.toRadians(this.f_90557_ + offsetData.pitch);
                
                float cosYaw = (float)Math.cos(yawRad);
                float sinYaw = (float)Math.sin(yawRad);
                float cosPitch = (float)Math.cos(pitchRad);
                float sinPitch = (float)Math.sin(pitchRad);
                
                // 旋转矩阵（考虑yaw和pitch）
                // 正向向量旋转后
                float forwardX = -sinYaw * cosPitch;
                // Forward is the unit view direction of the summed angles: yaw 0 and pitch 0 give
                // (0, 0, 1), while pitch 90 gives (0, -1, 0) and sends a positive z offset
                // straight down.
                float forwardY = -sinPitch;
                float forwardZ = cosYaw * cosPitch;
                
                // 右向向量（仅yaw）
                float rightX = -cosYaw;
                // The right vector ignores pitch and stays horizontal, so x never changes height.
                // At yaw 0, looking along +z, it is (-1, 0, 0).
                float rightZ = -sinYaw;
                
                // 计算偏移
                double offsetX = forwardX * offsetData.offset.z + rightX * offsetData.offset.x;
                // y is added without rotation, so it is always world-vertical. Example at summed
                // angles 0: offset (2, 0.5, 1) yields (-2, 0.5, 1), since right is (-1, 0, 0) and
                // forward is (0, 0, 1).
                double offsetY = forwardY * offsetData.offset.z + offsetData.offset.y;
                double offsetZ = forwardZ * offsetData.offset.z + rightZ * offsetData.offset.x;
                
                // The camera is set to currentPos plus the rotated offset through m_90584_.
                Vec3 currentPos = this.m_90583_();
                this.m_90584_(currentPos.f_82479_ + offsetX, currentPos.f_82480_ + offsetY, currentPos.f_82481_ + offsetZ);
                
                // 应用yaw和pitch
                this.f_90557_ += offsetData.pitch;
                // This runs after the move, which already used the summed angles held in locals,
                // so the stored angles change only here.
                this.f_90558_ += offsetData.yaw;
            }
        }
    }
}
