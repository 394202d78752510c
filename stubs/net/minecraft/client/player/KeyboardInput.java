// Stand-in for Minecraft's KeyboardInput: reads the held movement keys each tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/**
 * Reads only forward, jump and sneak; other inputs stay false.
 */
public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        boolean forward = options.keyUp.isDown();
        keyPresses = new Input(forward, false, false, false, options.keyJump.isDown(), options.keyShift.isDown(), false);
        moveVector = new Vec2(0.0F, forward ? 1.0F : 0.0F);
    }
}
