package menumodel;

/**
 * One row of the navigation drawer: its title, its icon, the icon shown while it is selected,
 * and whether it shows the indicator.
 */
public class MenuItemModel {
    public static final int STATE_SHOW_INDICATOR = 1;

    public String title;
    public int selectedIconResId;
    public int iconResId;
    public int state;

    public MenuItemModel(String title, int selectedIconResId, int iconResId) {
        this.title = title;
        this.selectedIconResId = selectedIconResId;
        this.iconResId = iconResId;
    }
}
