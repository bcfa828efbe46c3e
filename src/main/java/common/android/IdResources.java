package common.android;

public final class IdResources {
    public static final int primaryId;

    static {
        // Assigned in a static block, so this is not a compile-time constant and callers do not
        // inline it.
        primaryId = 2131361795;
    }
}
