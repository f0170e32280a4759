package selection;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Which rows of a selectable list are checked, by adapter position. A tap toggles one row; with
 * multi-select off, checking a row unchecks the others.
 */
public class ItemSelection {

    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean multiSelect = false;
    private boolean selectable = true;

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** With false, taps change nothing. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    protected boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggle(int position) {
        if (!selectable) {
            return;
        }
        if (selected.remove(position)) {
            return;
        }
        if (!isMultiSelect()) {
            selected.clear();
        }
        selected.add(position);
    }

    /**
     * Checks or unchecks the first {@code count} rows, as select-all does chunk by chunk; a
     * negative count unchecks every row.
     */
    public void setSelected(int count, boolean isSelected) {
        if (count < 0) {
            if (!isSelected) {
                selected.clear();
            }
            return;
        }
        for (int position = 0; position < count; position++) {
            if (isSelected) {
                selected.add(position);
            } else {
                selected.remove(position);
            }
        }
    }

    /** The checked positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public void notifySelectionChanged(String tag) {
        Log.d(tag, "selection changed: " + selected);
    }
}
