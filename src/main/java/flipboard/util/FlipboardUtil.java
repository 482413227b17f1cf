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
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;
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
     * server (/hide or /mute with the item and section ids); updating the section on screen is left to
     * the section screen.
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
