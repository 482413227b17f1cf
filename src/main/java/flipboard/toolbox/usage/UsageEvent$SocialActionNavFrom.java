package flipboard.toolbox.usage;

/**
 * Where a social action (share, like) was started from.
 */
public enum UsageEvent$SocialActionNavFrom {
    detail
}
