package app.live;

/** Left or Up on the manage-categories page's pass field hands focus back to the settings list. */
public class PassFieldKeyListener extends SettingsPageKeyListener {
    public PassFieldKeyListener(ManageCategoriesFragment fragment) {
        super(fragment, true);
    }
}
