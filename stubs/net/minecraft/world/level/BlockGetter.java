// Stand-in for Minecraft's BlockGetter: what the camera would collide with; nothing here.
package net.minecraft.world.level;

public interface BlockGetter {
}
