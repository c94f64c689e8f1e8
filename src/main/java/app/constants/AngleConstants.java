/*
 * Defines the number of degrees in a full turn as a shared constant.
 */
package app.constants;

public final class AngleConstants {

    public static final int FULL_ANGLE_DEGREES = 360;
}
