package touch;

/**
 * A row that shows when it is picked up for dragging (touch down) and when it is let go (touch
 * up).
 */
public interface TouchStateViewHolder {
    void onTouchDown();

    void onTouchUp();
}
