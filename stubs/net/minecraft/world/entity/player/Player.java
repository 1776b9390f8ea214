// Stand-in for Minecraft's Player: an entity that a person plays.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    protected Player(UUID uuid, Level level, String name) {
        super(uuid, level, name);
    }
}
