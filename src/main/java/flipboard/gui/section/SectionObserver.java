package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

import java.util.List;

import rx.Observable;

/**
 * Reacts to section messages. View work is posted to the main thread, while field updates and
 * updateSidebar run on the calling thread.
 */
final class SectionObserver implements Observer {
    final SectionFragment fragment;

    SectionObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onSectionMessage(Object obj, Object obj2, Object obj3) {
        Section$Message section$Message = (Section$Message) obj2;
        SectionFragment sectionFragment = this.fragment;
        // On END_UPDATE, any pending layout is posted first. Then comes either a reload, or the
        // listener, cover and follow-up steps.
        if (section$Message == Section$Message.END_UPDATE) {
            // A failed load of more items is a pagination error.
            if (((FLObject) obj3).get("error") != null) {
                Observable.<List<FeedItem>>error((Throwable) ((FLObject) obj3).get("error")).subscribe(new PaginationErrorObserver(sectionFragment));
            }
            if (sectionFragment.hasPendingLayout) {
                sectionFragment.flipboardManager.postOnMainThread(new PendingLayoutTask(sectionFragment));
            }
            if (sectionFragment.section.needsReload()) {
                // obj3 must be an FLObject here. Its "refresh" flag is passed on to the reload.
                sectionFragment.flipboardManager.postOnMainThread(new SectionReloadTask(sectionFragment, ((FLObject) obj3).getBoolean("refresh")));
            } else {
                // The update listener is not told while an invite is pending.
                if (sectionFragment.pendingInvite == null && sectionFragment.updateListener != null) {
                    sectionFragment.updateListener.onUpdated();
                }
                if (sectionFragment.section.hasCoverPage()) {
                    FlipboardManager.instance.postOnMainThread(new CoverUpdateTask(sectionFragment));
                }
                sectionFragment.flipboardManager.postOnMainThread(new MergeItemsTask(sectionFragment));
            }
            // The invite is cleared before it is posted, so a later END_UPDATE cannot handle it
            // twice.
            if (sectionFragment.pendingInvite != null) {
                Invite invite = sectionFragment.pendingInvite;
                sectionFragment.pendingInvite = null;
                sectionFragment.flipboardManager.postOnMainThread(new InviteAcceptTask(sectionFragment, invite));
            }
            return;
        }
        if (section$Message == Section$Message.NEW_COVER_ITEM) {
            sectionFragment.flipboardManager.postOnMainThread(new NewCoverItemTask(sectionFragment));
        } else if (section$Message == Section$Message.NEW_SIDEBAR_DATA) {
            sectionFragment.flipboardManager.postOnMainThread(new SidebarRefreshTask(sectionFragment));
            sectionFragment.updateSidebar();
        } else if (section$Message == Section$Message.ACCEPT_INVITE) {
            // ACCEPT_INVITE only stores the invite. It is acted on at the next END_UPDATE.
            sectionFragment.pendingInvite = (Invite) obj3;
        } else if (section$Message == Section$Message.CONTRIBUTORS_CHANGED) {
            sectionFragment.flipboardManager.postOnMainThread(new ContributorsLayoutTask(sectionFragment));
        }
    }
}
