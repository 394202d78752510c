/*
 * Has no members and cannot be instantiated, because its constructor is private.
 */
package name.modid.mixin.client;

public final class SlashGrabRenderMixin {

    private SlashGrabRenderMixin() {
    }
}
