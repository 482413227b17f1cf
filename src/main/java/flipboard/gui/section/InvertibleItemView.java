package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item view that shows one item and can be drawn light on dark (inverted).
 */
public interface InvertibleItemView {
    void bind(Section section, FeedItem item);

    void setInverted(boolean inverted);
}
