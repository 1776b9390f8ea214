// Stand-in for Minecraft's NBT Tag: any value that a CompoundTag can hold under a key.
package net.minecraft.nbt;

public interface Tag {
}
