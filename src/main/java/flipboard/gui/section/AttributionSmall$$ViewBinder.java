/*
 * Binds three view fields of an AttributionSmall. bind finds each view by its id in the source and
 * casts it to the field's type, and unbind sets the same fields back to null.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class AttributionSmall$$ViewBinder<T extends AttributionSmall> implements ViewBinder<T> {
	@Override public void bind(final Finder finder, final T target, Object source) {
		View view;
		// The quoted string names the field in the error Butter Knife raises when the view is
		// missing.
		view = finder.findRequiredView(source, R.id.attribution_title, "field 'titleTextView'");
		target.titleTextView = finder.castView(view, R.id.attribution_title, "field 'titleTextView'");
		view = finder.findRequiredView(source, R.id.attribution_service_icon, "field 'serviceIconImageView'");
		target.serviceIconImageView = finder.castView(view, R.id.attribution_service_icon, "field 'serviceIconImageView'");
		view = finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field 'flipButton'");
		target.flipButton = finder.castView(view, R.id.item_action_bar_flip_button, "field 'flipButton'");
	}

	@Override public void unbind(T target) {
		target.titleTextView = null;
		target.serviceIconImageView = null;
		target.flipButton = null;
	}
}
