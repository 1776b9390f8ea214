// Stand-in for Minecraft's CommandSourceStack: who runs a command, with its permission level and output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    public final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> output;

    /** player is null for the console; each message goes to output as one line. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // sendFailure
    public void m_81352_(Component message) {
        output.accept(message.getString());
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft would also tell ops and the log when true.
        output.accept(message.get().getString());
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }
}
