/*
 * Actions a usage event records; Gson writes each one by its name.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$EventAction {
    enter, exit, unwanted, viewed, hint
}
