package menu;

/**
 * One entry of a popup menu, set as the tag of its row: the click listener reads the action id and
 * the object the menu was opened for. A row that is not enabled (needShow false) shows its
 * subtitle in place of the title and cannot be clicked.
 */
public class MenuItemTag {
    public long id;
    public String title;
    public String subtitle;
    public int iconRes;
    public boolean needShow;
    public Object data;
}
