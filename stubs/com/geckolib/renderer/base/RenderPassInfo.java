// Stand-in for GeckoLib's RenderPassInfo: only what GhoulCraft calls.
package com.geckolib.renderer.base;

public class RenderPassInfo<R extends GeoRenderState> {
    @FunctionalInterface
    public interface BoneUpdater<R extends GeoRenderState> {
        void run(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots);
    }
}
