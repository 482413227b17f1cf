package flipboard.util;

/**
 * NONE: no free article left, COUNTED: opening the item uses one up, FULL: reading is free.
 */
public enum MeteringHelper$AccessType {
    NONE, COUNTED, FULL
}
