// Stand-in for Fabric API's FabricRenderState: only what GhoulCraft calls.
package net.fabricmc.fabric.api.client.rendering.v1;

/** Extra data attached to a render state; the render state class keeps it. */
public interface FabricRenderState {
    <T> T getData(RenderStateDataKey<T> key);

    <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue);

    <T> void setData(RenderStateDataKey<T> key, T value);
}
