/*
 * Places an optional header row at position 0 and an optional footer row at the last position
 * around data rows that a subclass supplies through getDataCount and getItem. getItemCount adds
 * one row for each fixed row present, getItemViewType tags each row 0, 1 or 2, and getDataPosition
 * turns an adapter position into a data index. setHeader and setFooter send RecyclerView the
 * insert, remove or change notice that matches the switch. The offsets and the capacity are only
 * stored and returned here.
 */
package com.tordenia.ui.RecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected RecyclerView.ViewHolder header = null;
    protected RecyclerView.ViewHolder footer = null;
    /**
     * Sentinel that RecyclerViewListAdapter returns when a cursor cannot be read.
     */
    protected static int invalidPosition=-999;
    private LayoutInflater layoutInflater;
    private int startOffset=0;
    private int endOffset=0;
    private int capacity=1000;

    public RecyclerViewBaseAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public abstract int getDataCount();

    public abstract Object getItem(int position);

    /**
     * With a header, position 3 maps to data index 2, and the header's own position 0 maps to -1.
     */
    public int getDataPosition(int position) {
        return (getHeader()!=null?position-1:position);
    }

    public RecyclerView.ViewHolder getFooter() {
        return footer;
    }

    public void setFooter(RecyclerView.ViewHolder footer) {
        boolean hadFooter = this.footer != null;
        this.footer = footer;
        // The footer is set first, so getItemCount already counts a new one and the last position
        // is the inserted one; a removed one stood just past the new last position.
        if (!hadFooter && footer != null) {
            notifyItemInserted(getItemCount() - 1);
        } else if (hadFooter && footer == null) {
            notifyItemRemoved(getItemCount());
        } else if (footer != null) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public RecyclerView.ViewHolder getHeader() {
        return this.header;
    }

    public void setHeader(RecyclerView.ViewHolder header) {
        boolean hadHeader = this.header != null;
        this.header = header;
        // The header always sits at position 0, so the insert, remove and change notices all
        // target that position.
        if (!hadHeader && header != null) {
            notifyItemInserted(0);
        } else if (hadHeader && header == null) {
            notifyItemRemoved(0);
        } else if (header != null) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 data rows with both a header and a footer give 5 rows.
        int size = getDataCount();
        if (getHeader() != null && getFooter() != null) {
            size += 2;
        } else if (getHeader() != null) {
            size ++;
        } else if (getFooter() != null) {
            size ++;
        }
        return  size;
    }

    // view types: 0 header, 1 footer, 2 body
    @Override
    public int getItemViewType(int position) {
        if (getHeader() == null && getFooter() == null) {
            return 2;
        }
        if (getHeader() != null && position == 0) {
            return 0;
        }
        // With a header, a footer and 3 data rows, position 0 is the header, positions 1 to 3 are
        // body rows and position 4 is the footer.
        if (getFooter() != null && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    public boolean isFooterType(int type) {
        // Type 1 counts as a footer only while a footer is set, and type 0 counts as a header only
        // while a header is set.
        return (getFooter()!=null&&type == 1);
    }
    public boolean isHeaderType(int type) {
        return (getHeader()!=null&&type == 0);
    }
    public boolean isFixedView(RecyclerView.ViewHolder holder) {
        int type=holder.getItemViewType();
        return (isHeaderType(type)||isFooterType(type));
    }

    public RecyclerView.ViewHolder getFixedViewHolder(int type) {
        // Returns the stored holder object itself; body types give null.
        if (isHeaderType(type)){
            return getHeader();
        }else if (isFooterType(type)){
            return getFooter();
        }
        return null;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }
    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
