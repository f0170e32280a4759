package selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** Picking rows in the multi-select lists and the playlist picker. */
public class ItemSelectionTest {

    @Test
    public void selectAllInChunksThenClearAndTaps() {
        ItemSelection selection = new ItemSelection();
        selection.setMultiSelect(true);
        selection.setSelected(500, true);
        selection.setSelected(1000, true);
        selection.setSelected(1234, true);
        assertEquals(1234, selection.getSelectedPositions().size());
        assertTrue(selection.isSelected(1233));
        assertFalse(selection.isSelected(1234));

        selection.setSelected(-1, false);
        assertTrue(selection.getSelectedPositions().isEmpty());

        selection.toggle(3);
        selection.toggle(1);
        selection.toggle(3);
        assertEquals(Arrays.asList(1), selection.getSelectedPositions());
    }

    @Test
    public void singleSelectionKeepsOneRowEvenWithMultiSelectOn() {
        ItemSelection selection = new SingleItemSelection();
        selection.setMultiSelect(true);
        selection.toggle(2);
        selection.toggle(5);
        assertEquals(Arrays.asList(5), selection.getSelectedPositions());
        selection.setSelected(-1, false);
        assertTrue(selection.getSelectedPositions().isEmpty());
    }
}
