// Stand-in for Minecraft's SavedData: only what GhoulCraft and the host call.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    /** Host. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Host. */
    public boolean isDirty() {
        return dirty;
    }
}
