package layout;

import android.content.Context;

/**
 * Column sizes for grids and horizontal rows, worked out from the screen width. With a 1080 px
 * screen, 3 columns and the ratios 0.05 and 0.33 the side margin is 54 px, the spacing 17.82 px and
 * an item 312.12 px wide: 54 + 3 * 312.12 + 2 * 17.82 + 54 = 1080.
 */
public class ColumnLayoutHelper {

    /**
     * Metrics for {@code columns} items across the screen.
     *
     * @param sideRatio    side margin as a share of the screen width
     * @param spacingRatio spacing between items as a share of the side margin
     */
    public static LayoutMetrics calculate(Context context, int columns, double sideRatio, double spacingRatio) {
        double width = context.getResources().getDisplayMetrics().widthPixels;
        LayoutMetrics metrics = new LayoutMetrics();
        metrics.margin = width * sideRatio;
        metrics.spacing = metrics.margin * spacingRatio;
        metrics.itemWidth = itemWidth(width, metrics, columns, 0);
        return metrics;
    }

    /**
     * Metrics for a row with the margin and spacing of {@code base} but {@code columns} items, of
     * which {@code peekRatio} more of the next item shows at the edge, so that a row that scrolls
     * sideways shows that it goes on (0 fills the width exactly).
     */
    public static LayoutMetrics computeItemMetrics(Context context, LayoutMetrics base, int columns, double peekRatio) {
        double width = context.getResources().getDisplayMetrics().widthPixels;
        LayoutMetrics metrics = new LayoutMetrics();
        metrics.margin = base.margin;
        metrics.spacing = base.spacing;
        metrics.itemWidth = itemWidth(width, metrics, columns, peekRatio);
        return metrics;
    }

    /**
     * The margin for a MarginDecoration on a grid that fills the screen width, which puts the same
     * gap at both edges and between the columns: the room that {@code columns} items of
     * {@code metrics.itemWidth} leave, split into columns + 1 equal gaps.
     */
    public static int getMargin(LayoutMetrics metrics, int columns) {
        return (int) ((2 * metrics.margin + (columns - 1) * metrics.spacing) / (columns + 1));
    }

    private static double itemWidth(double width, LayoutMetrics metrics, int columns, double peekRatio) {
        double room = width - 2 * metrics.margin - (columns - 1) * metrics.spacing;
        return Math.max(0, room / (columns + peekRatio));
    }
}
