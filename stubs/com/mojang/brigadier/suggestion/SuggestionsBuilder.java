// Stand-in for Brigadier's SuggestionsBuilder: collects suggestions matching the partly typed word.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    /** Keeps {@code text} only if it starts with the typed part (ignoring case). */
    public SuggestionsBuilder suggest(String text) {
        if (text.regionMatches(true, 0, remaining, 0, remaining.length())) {
            result.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
