package common.android;

public final class ValueResources {
    public static final int dimensionValue;

    static {
        // Assigned in a static block, so this is not a compile-time constant and callers do not
        // inline it.
        dimensionValue = 2131230720;
    }
}
