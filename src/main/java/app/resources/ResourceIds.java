/*
 * Four integer constants; as static final ints they are compile-time constants, so their values
 * are copied into the code that uses them.
 */
package app.resources;

/**
 * Android resource ids.
 */
public abstract class ResourceIds {

    public static final int primaryButton = 2131689476;
    public static final int secondaryButton = 2131689720;
    public static final int titleText = 2131689732;
    public static final int subtitleText = 2131689733;
}
