package itemtouch;

/**
 * An adapter whose rows can be dragged to a new place or swiped away.
 */
public interface SwipeDragAdapter {
    boolean canDrag(int position);

    boolean canSwipe(int position);

    void onItemMove(int source, int target);

    void onItemDismiss(int position);

    void onClearView();
}
