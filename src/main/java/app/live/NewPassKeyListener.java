package app.live;

/** Left on the new-PIN field hands focus back to the settings list. */
public class NewPassKeyListener extends SettingsPageKeyListener {
    public NewPassKeyListener(ParentalControlFragment fragment) {
        super(fragment, false);
    }
}
