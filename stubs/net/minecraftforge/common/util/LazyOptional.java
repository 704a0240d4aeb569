// Stand-in for Forge's LazyOptional (Forge is not served by any registry here).
package net.minecraftforge.common.util;

import java.util.Optional;

public class LazyOptional<T> {
    private final T value;

    private LazyOptional(T value) { this.value = value; }

    /**
     * This takes the value itself, while Forge's of takes a supplier that it resolves on first
     * use.
     */
    public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }
    public Optional<T> resolve() { return Optional.ofNullable(value); }
}
