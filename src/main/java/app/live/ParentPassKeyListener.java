package app.live;

/** Left or Up on the current-PIN field, the first on its page, hands focus back to the settings list. */
public class ParentPassKeyListener extends SettingsPageKeyListener {
    public ParentPassKeyListener(ParentalControlFragment fragment) {
        super(fragment, true);
    }
}
