package app.live;

/** Left on the PIN page's send button hands focus back to the settings list. */
public class SendButtonKeyListener extends SettingsPageKeyListener {
    public SendButtonKeyListener(ParentalControlFragment fragment) {
        super(fragment, false);
    }
}
