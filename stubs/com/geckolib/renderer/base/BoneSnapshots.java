// Stand-in for GeckoLib's BoneSnapshots: only what GhoulCraft calls.
package com.geckolib.renderer.base;

import com.geckolib.animation.state.BoneSnapshot;

import java.util.Map;
import java.util.function.Consumer;

public class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots;

    public BoneSnapshots(Map<String, BoneSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> action) {
        BoneSnapshot snapshot = snapshots.get(boneName);
        if (snapshot != null) action.accept(snapshot);
    }
}
