package rotation;

/**
 * How far the kiosk site list is rotated: NetworkSpeedUtils.rotateArray turns it by this count.
 */
public abstract class RotationCounter {
    public static int everyCount = 0;
}
