/*
 * Sends the invite as JSON, then refreshes the fragment's section. An IOException is logged as a
 * warning instead of being thrown.
 */
package flipboard.gui.section;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.model.Invite;
import flipboard.util.Log;

import java.io.IOException;

import rx.functions.Action0;

/**
 * POSTs the accepted invite to the server's /invite/accept, then refreshes the section. Runs in
 * the background.
 */
final class InviteAcceptRequest implements Action0 {
    final SectionFragment fragment;
    final Invite invite;

    InviteAcceptRequest(SectionFragment sectionFragment, Invite invite) {
        this.fragment = sectionFragment;
        this.invite = invite;
    }

    @Override
    public final void call() {
        try {
            NetworkManager.instance.post("/invite/accept", JsonSerializer.toJson(this.invite));
            // Reached only when the post returns without throwing. A failed post skips the
            // refresh.
            this.fragment.section.refresh(true, null, null);
        } catch (IOException e) {
            Log.main.warning("Accepting the invite failed: %s", e);
        }
    }
}
