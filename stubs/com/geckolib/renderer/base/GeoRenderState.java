// Stand-in for GeckoLib's GeoRenderState: only what GhoulCraft calls.
package com.geckolib.renderer.base;

public interface GeoRenderState {}
