package lib.iptv.core.model;

/**
 * A live category cached for a login session, with its place in the list.
 */
public class Category2 {
    public String name;
    public int order;

    public Category2(String name, int order) {
        this.name = name;
        this.order = order;
    }
}
