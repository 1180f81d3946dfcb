package app.live;

/** Left or Up on the clear-cache button, the only one on its page, hands focus back to the settings list. */
public class ClearCacheKeyListener extends SettingsPageKeyListener {
    public ClearCacheKeyListener(ClearCacheFragment fragment) {
        super(fragment, true);
    }
}
