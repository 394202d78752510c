// Stand-in for Minecraft's PlayerModel: the head part, posed from the render state.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel {
    public final ModelPart head = new ModelPart();

    /** Host: the head sits at the model origin and turns by the state's head yaw and pitch. */
    public void setupAnim(AvatarRenderState state) {
        head.x = 0.0F;
        head.y = 0.0F;
        head.z = 0.0F;
        head.yRot = state.yRot * ((float) Math.PI / 180.0F);
        head.xRot = state.xRot * ((float) Math.PI / 180.0F);
        head.zRot = 0.0F;
    }
}
