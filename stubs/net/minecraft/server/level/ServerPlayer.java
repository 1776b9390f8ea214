// Stand-in for Minecraft's ServerPlayer: the server's side of a connected player.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(UUID uuid, Level level, String name) {
        super(uuid, level, name);
    }
}
