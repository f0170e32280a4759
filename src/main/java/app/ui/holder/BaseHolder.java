/*
 * Base for the row holders, keeping one private tag object that setTag replaces.
 */
package app.ui.holder;

public class BaseHolder {
    private Object tag = null;

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
