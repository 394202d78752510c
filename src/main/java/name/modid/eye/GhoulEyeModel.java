package name.modid.eye;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * GeoModel for the decorative ghoul eye overlay.
 *
 * Geo/animation files come in a one-eye and a two-eye variant; all variants share one texture.
 *
 * The geo variant follows the animatable set via {@link #setLastAnimatable} before each render.
 */
public class GhoulEyeModel extends GeoModel<GhoulEyeAnimatable> {
    // Set before each eye render by GhoulEyeRenderer.
    private static GhoulEyeAnimatable lastAnimatable = null;

    // Geo + animation files
    private static final Identifier GEO_ONE_EYE =
            Identifier.fromNamespaceAndPath("ghoulcraft", "geo/head_ghoul_one_eye");
    /**
     * Geo is chosen by variant 0 versus anything else. If no animatable has been set yet, the
     * two-eye geo is used.
     */
    private static final Identifier GEO_TWO_EYE =
            Identifier.fromNamespaceAndPath("ghoulcraft", "geo/head_ghoul_two_eye");

    private static final Identifier ANIM_ONE_EYE =
            Identifier.fromNamespaceAndPath("ghoulcraft", "oneeye");
    private static final Identifier ANIM_TWO_EYE =
            Identifier.fromNamespaceAndPath("ghoulcraft", "twoeye");

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghoulcraft", "textures/ghoul_eye.png");

    /** Call before each eye render so getModelResource uses the right variant. */
    public static void setLastAnimatable(GhoulEyeAnimatable animatable) {
        // This field is static, so every model instance shares it, and it keeps the last value
        // after the render ends.
        lastAnimatable = animatable;
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        // Variant 0 gives the one-eye geo. Any other variant, or a null animatable, gives the
        // two-eye geo.
        return lastAnimatable != null && lastAnimatable.getVariant() == 0 ? GEO_ONE_EYE : GEO_TWO_EYE;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(GhoulEyeAnimatable animatable) {
        // Variant 1 gives the two-eye animation. Any other variant gives the one-eye animation.
        return animatable.getVariant() == 1 ? ANIM_TWO_EYE : ANIM_ONE_EYE;
    }

}
