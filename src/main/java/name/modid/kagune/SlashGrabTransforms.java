/*
 * Static math for placing a player who is grabbed during the slash, converting model-space pivots
 * and translations into block offsets relative to the target.
 */
package name.modid.kagune;

public final class SlashGrabTransforms {
	/** Pivot height of Steve's tilt rotation. */
	public static final double STEVE_TILT_PIVOT_Y = 0.0D;

	private SlashGrabTransforms() {
	}

	/**
	 * With the pivot fixed at 0, this returns 0 for any rotX.
	 */
	public static double calculateTiltedOriginLift(float rotX) {
		return STEVE_TILT_PIVOT_Y * (1.0D - Math.cos(rotX));
	}

	public static ModelOffset calculateSteveModelOffset(float pivotX, float pivotY, float pivotZ, float translateX, float translateY, float translateZ) {
		// Dividing by 16 turns model units into blocks; X subtracts the translation while Y and Z
		// add it. For example, pivot (8, 24, 0) with no translation gives (0.5, 1.5, 0).
		return new ModelOffset((pivotX - translateX) / 16.0F, (pivotY + translateY) / 16.0F, (pivotZ + translateZ) / 16.0F);
	}

	public static WorldOffset calculateGrabbedPlayerOffset(
		double attackerX,
		double attackerY,
		double attackerZ,
		double targetX,
		double targetY,
		double targetZ,
		float slashStartBodyYaw,
		float modelX,
		float modelY,
		float modelZ
	) {
		// At a body yaw of 180 the angle is 0 (cos 1, sin 0), so the model offset is added
		// unrotated to attacker minus target.
		double yawRadians = Math.toRadians(180.0D - slashStartBodyYaw);
		double cos = Math.cos(yawRadians);
		double sin = Math.sin(yawRadians);
		// Rotate the model offset by the body yaw and add it to the attacker-relative position
		return new WorldOffset(attackerX - targetX + modelX * cos + modelZ * sin, attackerY - targetY + modelY,
				attackerZ - targetZ - modelX * sin + modelZ * cos);
	}

	public record ModelOffset(float x, float y, float z) {
	}

	public record WorldOffset(double x, double y, double z) {
	}
}
