/*
 * Categories a usage event records; Gson writes each one by its name.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$EventCategory {
    firstlaunch, item, general
}
