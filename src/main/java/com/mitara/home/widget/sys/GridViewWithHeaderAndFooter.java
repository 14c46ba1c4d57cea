/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which counts header cells, item cells padded
 * to whole rows, and footer cells. Each header or footer is handed out once per row, at that row's
 * first column, inside a FullWidthLayout stretched to the grid's inner width. The other cells of
 * those rows, and the padding after the last item, are FillerViews that copy the height of their
 * row's first cell. The wrapper listens to the inner adapter and forwards its change notices, and
 * performItemClick shifts clicked positions back into the inner adapter's range.
 */
package com.mitara.home.widget.sys;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header and footer rows above and below the items. Each header or footer fills a
 * whole row; the other cells of that row are empty. Item clicks report the position in the
 * caller's adapter, not counting the header cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final ArrayList<View> mHeaders = new ArrayList<View>();
    private final ArrayList<View> mFooters = new ArrayList<View>();
    /**
     * Replaced on each setAdapter; whether its observer is registered follows attach and detach.
     */
    private HeaderFooterAdapter mWrapper;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Headers and footers are added before setAdapter.
     */
    public void addHeaderView(View v) {
        // The wrapper reads these lists on every count and position, so a later add changes
        // getCount without a change notice reaching the grid.
        mHeaders.add(v);
    }

    public void addFooterView(View v) {
        mFooters.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops listening before it is dropped, so a discarded wrapper can no
        // longer fire notifications into the grid.
        if (mWrapper != null) {
            mWrapper.unregister();
        }
        // Constructing the wrapper registers it at once, even while the view is detached.
        mWrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    @Override
    protected void onAttachedToWindow() {
        if (mWrapper != null) {
            // register is guarded by mRegistered, so a wrapper already registered in its
            // constructor is not added twice.
            mWrapper.register();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach lets the adapter outlive the view without holding it; the next
        // attach registers again.
        if (mWrapper != null) {
            mWrapper.unregister();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mWrapper != null) {
            // Each header row takes columns() cells, so with 2 headers and 3 columns position 6
            // becomes item 0.
            position -= mWrapper.headerCells();
        }
        return super.performItemClick(view, position, id);
    }

    private int columns() {
        int n = getNumColumns();
        // getNumColumns can report a non-positive value such as AUTO_FIT before layout; using 1
        // then keeps the cell arithmetic from dividing by zero.
        return n > 0 ? n : 1;
    }

    /**
     * Holds a header or footer at the grid's full inner width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The grid's width minus its horizontal padding is forced as an exact width, in place
            // of the single column width the grid passes.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the first cell of its row, which the grid adds just before it.
     */
    private static class FillerView extends View {
        private final int mColumn;

        FillerView(Context context, int column) {
            super(context);
            mColumn = column;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                // The child mColumn places earlier is the row's first cell; getChildAt gives null
                // for an index out of range, leaving the height at 0.
                View rowStart = parent.getChildAt(parent.indexOfChild(this) - mColumn);
                if (rowStart != null && rowStart != this) {
                    height = rowStart.getMeasuredHeight();
                }
            }
            // A filler in column 0 finds itself and so gets height 0.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The grid observes the wrapper, not the inner adapter, so inner changes are
                // announced again from here.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        private boolean mRegistered;

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            register();
        }

        void register() {
            if (!mRegistered) {
                mAdapter.registerDataSetObserver(mObserver);
                mRegistered = true;
            }
        }

        void unregister() {
            if (mRegistered) {
                mAdapter.unregisterDataSetObserver(mObserver);
                mRegistered = false;
            }
        }

        int headerCells() {
            // Each header takes a whole row, so it counts one cell per column.
            return mHeaders.size() * columns();
        }

        /**
         * Item cells including the empty ones that complete the last item row.
         */
        private int itemCells() {
            int n = columns();
            // Rounds the item count up to whole rows: 7 items in 3 columns give 9 cells, 0 items
            // give 0.
            return (mAdapter.getCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            // 1 header, 7 items and 1 footer in 3 columns give 3 + 9 + 3 = 15 cells.
            return headerCells() + itemCells() + mFooters.size() * columns();
        }

        private int itemIndex(int position) {
            int index = position - headerCells();
            // Header, padding and footer positions give -1; only real items map to an inner index.
            return index >= 0 && index < mAdapter.getCount() ? index : -1;
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index < 0 ? null : mAdapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index < 0 ? -1 : mAdapter.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are reported as disabled by isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && mAdapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            // Non-item cells are ITEM_VIEW_TYPE_IGNORE, so they need no view type of their own and
            // are not recycled.
            return index < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            if (index >= 0) {
                return mAdapter.getView(index, convertView, parent);
            }
            int n = columns();
            int headers = headerCells();
            int fixed = -1;
            // fixed is the cell's offset within the header block or the footer block; padding
            // cells after the last item keep -1.
            if (position < headers) {
                fixed = position;
            } else if (position >= headers + itemCells()) {
                fixed = position - headers - itemCells();
            }
            // Only a row's first column gets the header or footer, and fixed / n picks which one:
            // fixed 3 with 3 columns is the second.
            if (fixed >= 0 && fixed % n == 0) {
                View v = position < headers ? mHeaders.get(fixed / n) : mFooters.get(fixed / n);
                FullWidthLayout holder = new FullWidthLayout(getContext());
                // The view may still sit in an earlier holder; a view can have only one parent, so
                // it is detached there before being added.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                holder.addView(v);
                holder.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                return holder;
            }
            // position % n is the column because header rows begin at 0 and every block fills
            // whole rows.
            FillerView filler = new FillerView(getContext(), position % n);
            filler.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return filler;
        }
    }
}
