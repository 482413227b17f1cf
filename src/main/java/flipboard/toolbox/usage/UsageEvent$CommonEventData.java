/*
 * Keys of an event's data map; set stores each key's name as the JSON key.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$CommonEventData {
    type, nav_from, success, flip_count, time_spent, page_num, item_id, section_id
}
