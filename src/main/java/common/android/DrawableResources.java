package common.android;

public final class DrawableResources {
    public static final int iconSmall;
    public static final int iconLarge;
    public static final int iconBadge;

    static {
        // Assigned in a static block, so these are not compile-time constants and callers do not
        // inline them.
        iconSmall = 2130837516;
        iconLarge = 2130837517;
        iconBadge = 2130837553;
    }
}
