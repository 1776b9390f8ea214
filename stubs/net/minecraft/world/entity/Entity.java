// Stand-in for Minecraft's Entity: its id, level, name, tick count, position, eye height and angles.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private final Level level;
    private final String name;
    public int f_19797_; // tickCount
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;
    public float eyeHeight;

    protected Entity(UUID uuid, Level level, String name) {
        this.uuid = uuid;
        this.level = level;
        this.name = name;
    }

    // getUUID
    public UUID m_20148_() {
        return uuid;
    }

    // level
    public Level m_9236_() {
        return level;
    }

    // getName
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
