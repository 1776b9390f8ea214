// Stand-in for Minecraft's ClientPacketListener: hands the player's commands and chat to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commands;
    private final Consumer<String> chat;

    public ClientPacketListener(Consumer<String> commands, Consumer<String> chat) {
        this.commands = commands;
        this.chat = chat;
    }

    // sendCommand: the server runs it as this player's command
    public void m_246623_(String command) {
        commands.accept(command);
    }

    // sendChat: the server shows it as the player's chat line
    public void m_246175_(String message) {
        chat.accept(message);
    }
}
