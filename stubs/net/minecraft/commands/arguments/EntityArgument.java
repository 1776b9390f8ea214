// Stand-in for Minecraft's EntityArgument: a player selector (@a, @p, @s or a name) and the online players it finds.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {

    // players
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String selector = reader.readUnquotedString();
        // Only @a, @p, @s or a name pass; Minecraft also takes @e, @r and bracketed filters.
        if (selector.isEmpty() || selector.startsWith("@") && !List.of("@a", "@p", "@s").contains(selector)) {
            throw new CommandSyntaxException("Unknown selector type '" + selector + "'");
        }
        return selector;
    }

    // getPlayers
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.server.players;
        List<ServerPlayer> found = switch (selector) {
            case "@a" -> online;
            case "@s" -> self(source);
            // The nearest player: the source itself when it is one.
            case "@p" -> self(source).isEmpty() ? online.stream().limit(1).toList() : self(source);
            // Names match case-sensitively here; Minecraft's lookup by player name ignores case.
            default -> online.stream().filter(p -> p.m_7755_().getString().equals(selector)).toList();
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }

    private static List<ServerPlayer> self(CommandSourceStack source) {
        try {
            return List.of(source.m_81375_());
        } catch (CommandSyntaxException e) {
            return List.of();
        }
    }
}
