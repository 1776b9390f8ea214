// Stand-in for Minecraft's Level: a world, on the client or on the server.
package net.minecraft.world.level;

public class Level implements BlockGetter {
    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    // isClientSide
    public boolean m_5776_() {
        return clientSide;
    }
}
