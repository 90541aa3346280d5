// Working replacement of the sticky-header-grid library's layout manager, written for this project
// from its caller (module/deepclean/ui/TypePicActivity): a vertical list of rows where a section
// header takes a whole row and the section's items fill spanCount columns.
package com.codewaves.stickyheadergrid;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out adapter positions as rows from the top down, starting at an anchor row and offset taken
 * from the first child at each layout. A header fills a row alone and the next row moves up under
 * it by the overlap margin. A row of items holds up to spanCount equal-width cells and never spans
 * two sections. Scrolling adds rows at the edge being uncovered, stops at the content ends, and
 * recycles rows that leave the padded area. Unlike the library, this stub does not pin a section's
 * header at the top while its items scroll: headers scroll away with their rows.
 */
public class StickyHeaderGridLayoutManager extends RecyclerView.LayoutManager {

    private final int spanCount;
    private final Rect insets = new Rect();
    private int headerOverlap;
    private StickyHeaderGridAdapter adapter;
    /** The first row the next layout starts from, and its top below the top padding. */
    private int anchorPosition;
    private int anchorTop;

    public StickyHeaderGridLayoutManager(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1, not " + spanCount);
        }
        this.spanCount = spanCount;
    }

    /** The first item row of a section moves up under its header by this many pixels. */
    public void setHeaderBottomOverlapMargin(int margin) {
        headerOverlap = margin;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = (StickyHeaderGridAdapter) view.getAdapter();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        adapter = (StickyHeaderGridAdapter) newAdapter;
        removeAllViews();
        anchorPosition = 0;
        anchorTop = 0;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private boolean isHeader(int position) {
        return adapter.locate(position)[1] < 0;
    }

    private int rowStart(int position) {
        int offset = adapter.locate(position)[1];
        return offset < 0 ? position : position - offset % spanCount;
    }

    private int rowEnd(int start) {
        int[] place = adapter.locate(start);
        if (place[1] < 0) {
            return start + 1;
        }
        int sectionEnd = start - place[1] + adapter.getSectionItemCount(place[0]);
        return Math.min(start + spanCount, sectionEnd);
    }

    private int limitTop() {
        return getPaddingTop();
    }

    private int limitBottom() {
        return getHeight() - getPaddingBottom();
    }

    private int top(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int bottom(View view) {
        return getDecoratedBottom(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            anchorPosition = getPosition(first);
            anchorTop = top(first) - limitTop();
        }
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0 || adapter == null) {
            anchorPosition = 0;
            anchorTop = 0;
            return;
        }
        int position = rowStart(Math.min(anchorPosition, count - 1));
        int edge = limitTop() + anchorTop;
        while (position < count && edge < limitBottom()) {
            edge = addRow(recycler, position, edge, true);
            position = rowEnd(position);
        }
        // Rows that went away can leave a gap at the bottom: pull earlier rows down into it.
        int gap = limitBottom() - contentBottom();
        if (gap > 0) {
            scrollBy(-gap, recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int scrolled;
        if (dy > 0) {
            int last = getPosition(getChildAt(getChildCount() - 1));
            while (last + 1 < state.getItemCount() && nextEdgeBelow() - dy < limitBottom()) {
                addRow(recycler, last + 1, nextEdgeBelow(), true);
                last = getPosition(getChildAt(getChildCount() - 1));
            }
            scrolled = Math.min(dy, Math.max(0, contentBottom() - limitBottom()));
        } else {
            int first = getPosition(getChildAt(0));
            while (first > 0 && top(getChildAt(0)) - dy > limitTop()) {
                addRow(recycler, rowStart(first - 1), top(getChildAt(0)), false);
                first = getPosition(getChildAt(0));
            }
            scrolled = Math.max(dy, Math.min(0, contentTop() - limitTop()));
        }
        offsetChildrenVertical(-scrolled);
        recycleHiddenRows(recycler);
        return scrolled;
    }

    /** Where the row after the last laid-out row starts. */
    private int nextEdgeBelow() {
        int start = rowStart(getPosition(getChildAt(getChildCount() - 1)));
        int bottom = Integer.MIN_VALUE;
        for (int i = getChildCount() - 1; i >= 0 && getPosition(getChildAt(i)) >= start; i--) {
            bottom = Math.max(bottom, bottom(getChildAt(i)));
        }
        return isHeader(start) ? bottom - headerOverlap : bottom;
    }

    private int contentTop() {
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            top = Math.min(top, top(getChildAt(i)));
        }
        return top;
    }

    private int contentBottom() {
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            bottom = Math.max(bottom, bottom(getChildAt(i)));
        }
        return bottom;
    }

    /**
     * Lays out the row that starts at start, with its top at edge (below) or with its bottom at
     * edge (above, a header then reaching overlap further down). Returns the edge for the next
     * row in the same direction.
     */
    private int addRow(RecyclerView.Recycler recycler, int start, int edge, boolean below) {
        int end = rowEnd(start);
        boolean header = isHeader(start);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int cell = header ? width : width / spanCount;
        int index = below ? getChildCount() : 0;
        View[] views = new View[end - start];
        int height = 0;
        for (int i = 0; i < views.length; i++) {
            View view = recycler.getViewForPosition(start + i);
            addView(view, index + i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, insets);
            int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vertical = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, cell - horizontal), View.MeasureSpec.EXACTLY);
            int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                    getPaddingTop() + getPaddingBottom() + vertical, lp.height, true);
            view.measure(widthSpec, heightSpec);
            height = Math.max(height, getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin);
            views[i] = view;
        }
        int top = below ? edge : edge + (header ? headerOverlap : 0) - height;
        for (int i = 0; i < views.length; i++) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) views[i].getLayoutParams();
            int left = getPaddingLeft() + i * cell;
            layoutDecoratedWithMargins(views[i], left, top,
                    left + getDecoratedMeasuredWidth(views[i]) + lp.leftMargin + lp.rightMargin,
                    top + getDecoratedMeasuredHeight(views[i]) + lp.topMargin + lp.bottomMargin);
        }
        return below ? top + height - (header ? headerOverlap : 0) : top;
    }

    /** Recycles whole rows that lie outside the padded area. */
    private void recycleHiddenRows(RecyclerView.Recycler recycler) {
        int i = getChildCount() - 1;
        while (i >= 0) {
            int start = rowStart(getPosition(getChildAt(i)));
            int j = i;
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            while (j >= 0 && getPosition(getChildAt(j)) >= start) {
                top = Math.min(top, top(getChildAt(j)));
                bottom = Math.max(bottom, bottom(getChildAt(j)));
                j--;
            }
            if (bottom <= limitTop() || top >= limitBottom()) {
                for (int k = i; k > j; k--) {
                    removeAndRecycleViewAt(k, recycler);
                }
            }
            i = j;
        }
    }
}
