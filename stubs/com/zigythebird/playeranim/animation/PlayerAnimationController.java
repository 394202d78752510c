// Stand-in for the player animation library's PlayerAnimationController: only what GhoulCraft calls.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationController;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.host.Host;
import net.minecraft.world.entity.Avatar;

/** One animation layer of a client-side player; time comes from the client level's game time. */
public class PlayerAnimationController extends AnimationController {
    private final Avatar avatar;
    private Animation playing;
    private long startTick;

    public PlayerAnimationController(Avatar avatar, AnimationStateHandler handler) {
        super(handler);
        this.avatar = avatar;
    }

    public void triggerAnimation(Animation animation) {
        playing = animation;
        startTick = gameTime();
    }

    public void stop() {
        playing = null;
    }

    /** "name t=1.25s" and each constant bone rotation ("name t=1.25s, left_leg rotation 10.00 0.00 0.00") for the clip playing, or "none". */
    public String describe() {
        if (playing == null) return "none";
        double seconds = (gameTime() - startTick) / 20.0;
        if (playing.loop()) {
            seconds = playing.length() > 0 ? seconds % playing.length() : 0;
        } else if (seconds >= playing.length()) {
            return "none";
        }
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%s t=%.2fs", playing.name(), seconds));
        playing.rotations().forEach((bone, r) -> text.append(", ").append(bone).append(" rotation ")
                .append(Host.num2(r[0])).append(' ').append(Host.num2(r[1])).append(' ').append(Host.num2(r[2])));
        return text.toString();
    }

    private static long gameTime() {
        var level = Minecraft.getInstance().level;
        return level == null ? 0 : level.getGameTime();
    }
}
