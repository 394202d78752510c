// Stand-in for DataFixerUpper's Codec: only what GhoulCraft calls; the serialized form is a Gson JsonElement.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;

public interface Codec<A> {
    /** Host: the value as JSON. */
    JsonElement encode(A value);

    /** Host: the value read back from JSON. */
    A decode(JsonElement json);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public JsonElement encode(S value) {
                return self.encode(from.apply(value));
            }

            @Override
            public S decode(JsonElement json) {
                return to.apply(self.decode(json));
            }
        };
    }
}
