package layout;

/**
 * Sizes in pixels for one row or grid of items, as ColumnLayoutHelper works them out: the side
 * margin, the spacing between items and the width of one item. The card fields are filled by the
 * rank card adapter from the grid metrics it is given (layoutConfig).
 */
public class LayoutMetrics {
    /** Margin between the screen edge and the first item, and the inset of a row's title. */
    public double margin;
    /** Gap between two neighbouring items. */
    public double spacing;
    /** Width (and, for square covers, height) of one item. */
    public double itemWidth;

    public LayoutMetrics layoutConfig;
    public int largeMargin;
    public float smallMargin;
    public float cardWidth;
    public float rowWidth;
    public float rowHeight;
    public float itemHeight;
    public float backgroundHeight;
    public float playIconSize;
    public float songInfoHeight;
}
