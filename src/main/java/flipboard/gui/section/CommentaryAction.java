/*
 * Adds a commentary to an item once the user confirms a dialog. The positive click passes the item
 * id and commentary to the fragment's section, and CommentaryCallback reads this object's fields
 * to handle the result.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.DialogListener;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

final class CommentaryAction extends DialogListener {
    final Commentary commentary;
    final String itemId;
    final Magazine magazine;
    final SectionFragment sectionFragment;

    CommentaryAction(SectionFragment sectionFragment, String itemId, Commentary commentary, Magazine magazine) {
        this.sectionFragment = sectionFragment;
        this.itemId = itemId;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveClicked(android.support.v4.app.DialogFragment dialog) {
        this.sectionFragment.section.addCommentary(this.itemId, this.commentary, new CommentaryCallback(this));
    }
}
