// Stand-in for Minecraft's Camera: placed at the entity's eyes, and 4 blocks back along the view when detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private float f_90557_; // xRot
    private float f_90558_; // yRot
    private float f_90562_; // eyeHeight
    private Entity f_90551_; // entity
    private boolean f_90560_; // detached
    private Vec3 position = new Vec3(0, 0, 0);

    /**
     * partialTick is ignored here; Minecraft interpolates position and angles by it.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        f_90551_ = entity;
        f_90560_ = detached;
        f_90562_ = entity.eyeHeight;
        f_90558_ = entity.yRot;
        f_90557_ = entity.xRot;
        m_90584_(entity.x, entity.y + entity.eyeHeight, entity.z);
        if (detached) {
            if (thirdPersonReverse) {
                f_90558_ += 180;
                f_90557_ = -f_90557_;
            }
            double yaw = Math.toRadians(f_90558_);
            double pitch = Math.toRadians(f_90557_);
            // The view looks along (-sin yaw cos pitch, -sin pitch, cos yaw cos pitch); no collision here.
            m_90584_(position.f_82479_ + 4 * Math.sin(yaw) * Math.cos(pitch),
                    position.f_82480_ + 4 * Math.sin(pitch),
                    position.f_82481_ - 4 * Math.cos(yaw) * Math.cos(pitch));
        }
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }

    // setPosition
    public void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }
}
