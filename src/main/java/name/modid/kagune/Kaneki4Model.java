/*
 * Picks GeckoLib resources by kagune type. The model and texture getters only receive a render
 * state, so they read a static animatable that the renderer must set beforehand, and they fall
 * back to KANEKI4 when none is set. The animation getter uses the animatable it is given.
 */
package name.modid.kagune;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public class Kaneki4Model extends GeoModel<KaguneAnimatable> {
	/**
	 * This is shared by every instance; if it is not set before a render, the previously set
	 * player's type is used.
	 */
	private static KaguneAnimatable lastAnimatable;

	public static void setLastAnimatable(KaguneAnimatable animatable) {
		lastAnimatable = animatable;
	}

	@Override
	public Identifier getModelResource(GeoRenderState renderState) {
		KaguneType type = lastAnimatable == null ? KaguneType.KANEKI4 : lastAnimatable.getKaguneType();
		return type.geoPath();
	}

	@Override
	public Identifier getTextureResource(GeoRenderState renderState) {
		KaguneType type = lastAnimatable == null ? KaguneType.KANEKI4 : lastAnimatable.getKaguneType();
		return type.texturePath();
	}

	@Override
	public Identifier getAnimationResource(KaguneAnimatable animatable) {
		return animatable.getKaguneType().animationPath();
	}
}
