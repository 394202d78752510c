// Stand-in for GeckoLib's BoneSnapshot: only what GhoulCraft calls.
package com.geckolib.animation.state;

import com.geckolib.cache.model.GeoBone;

public class BoneSnapshot {
    private final GeoBone bone;
    private boolean skipRender;
    private boolean skipChildrenRender;
    private float translateX, translateY, translateZ;
    private float rotX, rotY, rotZ;

    public BoneSnapshot(GeoBone bone) {
        this.bone = bone;
    }

    public BoneSnapshot skipRender(boolean skip) {
        this.skipRender = skip;
        return this;
    }

    public BoneSnapshot skipChildrenRender(boolean skip) {
        this.skipChildrenRender = skip;
        return this;
    }

    public boolean isRenderSkipped() {
        return skipRender;
    }

    public boolean areChildrenSkipped() {
        return skipChildrenRender;
    }

    public BoneSnapshot setTranslation(float x, float y, float z) {
        translateX = x;
        translateY = y;
        translateZ = z;
        return this;
    }

    public BoneSnapshot setRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
        return this;
    }

    public GeoBone getBone() {
        return bone;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }
}
