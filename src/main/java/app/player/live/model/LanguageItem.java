package app.player.live.model;

/**
 * One row of the language page: the name shown and the language code stored.
 */
public class LanguageItem {
    public String name;
    public String code;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
