/*
 * Immutable seek snapshot holding a position, a maximum taken from the duration argument, and a
 * live flag.
 */
package app.widget;

import androidx.annotation.Nullable;

public final class PositionState {
    public final int position;
    public final int max;
    public final boolean isLive;

    public PositionState(int position, int duration, boolean isLive) {
        this.position = position;
        this.max = duration;
        this.isLive = isLive;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof PositionState)) {
            return false;
        }

        PositionState otherPositionState = (PositionState) other;
        // Equality and the hash use only position, so states with the same position but a
        // different max or live flag compare equal.
        return position == otherPositionState.position;
    }

    @Override
    public final int hashCode() { return Integer.valueOf(position).hashCode(); }
}
