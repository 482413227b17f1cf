package flipboard.util;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.gui.section.SourceMutedMessage;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import rx.Observable;
import rx.schedulers.Schedulers;

public class FlipboardUtil {
    static final int OPTION_HIDE = 1;
    static final int OPTION_MUTE = 2;

    /**
     * Whether the app runs with restricted features. It never does here.
     */
    public static boolean isRestricted() {
        return false;
    }

    /**
     * Shows the item's options ("Hide", "Mute source") below the anchor. The choice is posted to the
     * server (/hide or /mute with the item and section ids) and sent on the user's bus, where the
     * section screen drops the item, or every item of the muted source; the user keeps the mute.
     */
    public static void showItemOptions(final Section section, final FeedItem item, View anchor) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.getMenu().add(Menu.NONE, OPTION_HIDE, Menu.NONE, "Hide");
        popup.getMenu().add(Menu.NONE, OPTION_MUTE, Menu.NONE, "Mute source");
        popup.setOnMenuItemClickListener(menuItem -> {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("item", item.id);
            body.put("section", section.meta.remoteid);
            String path = menuItem.getItemId() == OPTION_HIDE ? "/hide" : "/mute";
            User user = FlipboardManager.instance.user;
            if (menuItem.getItemId() == OPTION_HIDE) {
                user.bus.send(new ItemHiddenMessage(item, "hidden"));
            } else {
                user.mute(item);
                user.bus.send(new SourceMutedMessage("source muted"));
            }
            String json = new Gson().toJson(body);
            Observable.just(json).subscribeOn(Schedulers.io()).subscribe(j -> {
                try {
                    NetworkManager.instance.post(path, j);
                } catch (IOException e) {
                    Log.main.warning("%s failed: %-E", path, e);
                }
            });
            return true;
        });
        popup.show();
    }

    /**
     * Colors the flip button: white when inverted, red when highlighted, grey otherwise.
     */
    public static void tintFlipButton(FLChameleonImageView button, boolean inverted, boolean highlighted) {
        button.setDefaultColorResource(inverted ? R.color.white : highlighted ? R.color.flip_red : R.color.gray);
    }

    public static SectionPageTemplate getProfileTemplate() {
        return FlipboardApplication.instance.getTemplate("Profile");
    }
}
