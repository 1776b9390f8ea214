// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Brigadier's register builds the node, merges it into an existing root literal of the
        // same name and returns it; this stub returns nothing and appends the builder as a
        // separate root.
        roots.add(command);
    }

    /**
     * Walks the tree word by word and runs the command of the node where the input ends. A node
     * whose requirement fails for the source is not there.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead()) {
            node = next(children, reader, arguments, source);
            children = node.getArguments();
            if (reader.canRead()) {
                reader.skip();
            }
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, StringReader reader,
                                       Map<String, Object> arguments, S source) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            try {
                if (child.parse(reader, arguments) && (!reader.canRead() || reader.peek() == ' ')) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }
}
