// Stand-in for GeckoLib's GeoBone: only what GhoulCraft calls.
package com.geckolib.cache.model;

/** A bone of a geo model; parent is null for a root bone. */
public record GeoBone(String name, String parent, float pivotX, float pivotY, float pivotZ) {}
