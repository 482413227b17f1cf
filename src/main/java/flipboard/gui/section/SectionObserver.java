/*
 * Turns the section's messages into work on the fragment, mostly posted to the main thread as
 * tasks rather than done in the callback. On END_UPDATE the section is either reloaded or, with no
 * reload needed, the update listener is told, the cover is refreshed and the new items are merged.
 * An invite stored by an earlier ACCEPT_INVITE is accepted after that update.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

import java.util.List;

import rx.Observable;

final class SectionObserver implements Observer {
    final SectionFragment fragment;

    SectionObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onSectionMessage(Object sender, Object message, Object data) {
        // message is cast without a check, so whatever sends to this observer has to pass a
        // Section$Message.
        Section$Message sectionMessage = (Section$Message) message;
        SectionFragment sectionFragment = this.fragment;
        if (sectionMessage == Section$Message.END_UPDATE) {
            // A failed load of more items is a pagination error.
            if (((FLObject) data).get("error") != null) {
                // Passing the error through an Observable gives it the same handling as a failed
                // page build: isUpdating is cleared and a crash report is saved.
                Observable.<List<FeedItem>>error((Throwable) ((FLObject) data).get("error")).subscribe(new PaginationErrorObserver(sectionFragment));
            }
            if (sectionFragment.hasPendingLayout) {
                sectionFragment.flipboardManager.postOnMainThread(new PendingLayoutTask(sectionFragment));
            }
            if (sectionFragment.section.needsReload()) {
                // data must be an FLObject here. Its "refresh" flag is passed on to the reload.
                sectionFragment.flipboardManager.postOnMainThread(new SectionReloadTask(sectionFragment, ((FLObject) data).getBoolean("refresh")));
            } else {
                // While an invite waits, the update listener is not told; the invite's acceptance
                // follows below.
                if (sectionFragment.pendingInvite == null && sectionFragment.updateListener != null) {
                    sectionFragment.updateListener.onUpdated();
                }
                if (sectionFragment.section.hasCoverPage()) {
                    FlipboardManager.instance.postOnMainThread(new CoverUpdateTask(sectionFragment));
                }
                sectionFragment.flipboardManager.postOnMainThread(new MergeItemsTask(sectionFragment));
            }
            if (sectionFragment.pendingInvite != null) {
                Invite invite = sectionFragment.pendingInvite;
                // Cleared before posting, so a later END_UPDATE does not accept the same invite
                // again.
                sectionFragment.pendingInvite = null;
                sectionFragment.flipboardManager.postOnMainThread(new InviteAcceptTask(sectionFragment, invite));
            }
            return;
        }
        if (sectionMessage == Section$Message.NEW_COVER_ITEM) {
            sectionFragment.flipboardManager.postOnMainThread(new NewCoverItemTask(sectionFragment));
        } else if (sectionMessage == Section$Message.NEW_SIDEBAR_DATA) {
            sectionFragment.flipboardManager.postOnMainThread(new SidebarRefreshTask(sectionFragment));
            // Besides the posted refresh, the next layout places the new sidebar groups.
            sectionFragment.updateSidebar();
        } else if (sectionMessage == Section$Message.ACCEPT_INVITE) {
            sectionFragment.pendingInvite = (Invite) data;
        } else if (sectionMessage == Section$Message.CONTRIBUTORS_CHANGED) {
            sectionFragment.flipboardManager.postOnMainThread(new ContributorsLayoutTask(sectionFragment));
        }
    }
}
