package melvivex.user.newtasshi;

/**
 * Pairs a menu title with the drawable resource id of its icon.
 */
public final class MenuItem {
    public int iconRes;
    public String title;
    public MenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
