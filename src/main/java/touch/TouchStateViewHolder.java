package touch;

/**
 * A row that shows when it is picked up for dragging and when it is let go.
 */
public interface TouchStateViewHolder {
    void onItemSelected();

    void onItemClear();
}
