// Stand-in for Brigadier's CommandDispatcher: registers command trees, runs and completes typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Host: runs {@code input} (no leading slash) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        // Each space-separated word fills exactly one node here, while Brigadier's StringReader
        // lets quoted or greedy arguments span spaces.
        for (String word : input.split(" ", -1)) {
            node = step(node, word, context);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(context);
    }

    /** Host: the completions for the last (possibly empty) word of {@code input}, sorted. */
    public List<String> complete(String input, S source) {
        String[] words = input.split(" ", -1);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        try {
            for (int i = 0; i < words.length - 1; i++) {
                node = step(node, words[i], context);
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                result.addAll(child.listSuggestions(context, new SuggestionsBuilder(words[words.length - 1]))
                    .join().getList());
            } catch (CommandSyntaxException e) {
                // a provider that fails offers nothing
            }
        }
        return new ArrayList<>(result);
    }

    /** Moves from {@code node} to the child matching {@code word}: a literal first, then the arguments. */
    private CommandNode<S> step(CommandNode<S> node, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral() && literal.canUse(context.getSource())) {
            return literal;
        }
        CommandSyntaxException error = null;
        // Commits to the first argument child that parses, without backtracking, unlike Brigadier,
        // which parses each candidate branch and keeps the best.
        for (CommandNode<S> child : node.getChildren()) {
            if (word.isEmpty() || child.isLiteral() || !child.canUse(context.getSource())) {
                continue;
            }
            try {
                context.putArgument(child.getName(), child.parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command");
    }
}
