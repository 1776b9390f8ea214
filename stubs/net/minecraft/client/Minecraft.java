// Stand-in for Minecraft's client: its options, the local player and the client level.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_; // options
    public LocalPlayer f_91074_; // player
    public final Level f_91073_; // level

    public Minecraft(Options options, LocalPlayer player, Level level) {
        this.f_91066_ = options;
        this.f_91074_ = player;
        this.f_91073_ = level;
        instance = this;
    }

    // getInstance: null until the host makes one
    public static Minecraft m_91087_() {
        return instance;
    }
}
