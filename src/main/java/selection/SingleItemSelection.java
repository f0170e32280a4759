package selection;

/**
 * A selection of at most one row, whatever the multi-select flag says.
 */
public class SingleItemSelection extends ItemSelection {

    @Override
    protected boolean isMultiSelect() {
        return false;
    }
}
