// Stand-in for Minecraft's LocalPlayer: the client's own player with its connection to the server.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_; // connection

    public LocalPlayer(UUID uuid, Level level, String name, ClientPacketListener connection) {
        super(uuid, level, name);
        this.f_108617_ = connection;
    }
}
