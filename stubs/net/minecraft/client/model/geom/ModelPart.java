// Stand-in for Minecraft's ModelPart: a part's pivot (model units) and rotation (radians).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
}
