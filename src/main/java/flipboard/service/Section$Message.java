package flipboard.service;

/**
 * What a Section tells its observers.
 */
public enum Section$Message {
    /** A fetch ended; the data is an FLObject with "refresh", and "error" when loading more failed. */
    END_UPDATE,
    /** A fetch started; the data is Boolean.TRUE. */
    IN_PROGRESS,
    /** A load brought a different cover item; the data is the item. */
    NEW_COVER_ITEM,
    /** The feed brought sidebar groups. */
    NEW_SIDEBAR_DATA,
    /** The feed holds an invite; the data is the Invite. */
    ACCEPT_INVITE,
    CONTRIBUTORS_CHANGED
}
