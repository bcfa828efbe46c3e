package common.android.records;

/**
 * The kinds of action records.
 */
public enum ActionType {
    
    /**
     * Declaration order fixes the ordinals: CLEAR is 0 and ADD is 1.
     */
    CLEAR,
    ADD;

}
