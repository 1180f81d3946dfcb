package app.live;

/** A category row of CategoryAdapter2: its title, and its lock state (0 when it is not locked). */
public class Category {
    public String title;
    public int locked;
}
