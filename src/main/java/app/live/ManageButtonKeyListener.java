package app.live;

/** Left or Up on the manage-categories button, the first shown on its page, hands focus back to the settings list. */
public class ManageButtonKeyListener extends SettingsPageKeyListener {
    public ManageButtonKeyListener(ManageCategoriesFragment fragment) {
        super(fragment, true);
    }
}
