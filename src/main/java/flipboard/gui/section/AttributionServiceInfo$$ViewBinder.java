/*
 * Connects an AttributionServiceInfo to four child views, each looked up by id in the given source
 * and stored in the matching public field. findRequiredView fails when an id is absent, so the
 * layout must contain all four. unbind clears the same fields.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class AttributionServiceInfo$$ViewBinder<T extends AttributionServiceInfo> implements ViewBinder<T> {
	@Override public void bind(final Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.attribution_caret, "field 'caretIcon'");
		target.caretIcon = finder.castView(view, R.id.attribution_caret, "field 'caretIcon'");
		view = finder.findRequiredView(source, R.id.attribution_reason, "field 'reasonTextField'");
		target.reasonTextField = finder.castView(view, R.id.attribution_reason, "field 'reasonTextField'");
		view = finder.findRequiredView(source, R.id.attribution_reason_divider, "field 'reasonDivider'");
		// The divider is kept as a plain View, so it needs no cast.
		target.reasonDivider = view;
		view = finder.findRequiredView(source, R.id.attribution_status_reply, "field 'reply'");
		target.reply = finder.castView(view, R.id.attribution_status_reply, "field 'reply'");
	}

	@Override public void unbind(T target) {
		target.caretIcon = null;
		target.reasonTextField = null;
		target.reasonDivider = null;
		target.reply = null;
	}
}
