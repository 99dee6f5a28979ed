/*
 * Builds RecyclerView item decorations. The two colour-filled ones extend ColorDecoration, which
 * clears each item's offsets, asks the subclass's setOffsets for the gaps at that adapter position
 * and paints every gap with one Paint. The drawable divider is separate: it reserves height px
 * under chosen rows and draws the drawable there across the padded width. In each decoration,
 * getItemOffsets sizes the gaps during layout and onDraw paints them beneath the items.
 */
package com.obririx.tools_base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decorations hold no per-list state, so one instance may be shared by several lists.
 */
public class ItemDecorationUtil {

    /**
     * A gap of height px below every row of a vertical list but the last, filled with color
     * (0 or transparent leaves it empty).
     */
    public static RecyclerView.ItemDecoration getHorDivider(Context context, final int color, final int height) {
        return new ColorDecoration(color) {
            @Override
            void setOffsets(Rect outRect, int position, int itemCount, RecyclerView parent) {
                // Only the last adapter position gets no gap: with 5 items, positions 0 to 3 get
                // height px below them and position 4 gets none.
                if (position < itemCount - 1) {
                    outRect.bottom = height;
                }
            }
        };
    }

    /**
     * A divider of height px drawn with the drawable below every row of a vertical list; the last
     * row gets one only when showLastDivider is true.
     */
    public static RecyclerView.ItemDecoration getHorDrawableDivider(Context context, int drawableRes, final int height, final boolean showLastDivider) {
        // If the drawable cannot be loaded it is null; the space is still reserved, but onDraw
        // draws nothing.
        final Drawable divider = ContextCompat.getDrawable(context, drawableRes);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Uses the same hasDivider test as onDraw, so the space reserved under a row
                // always matches where a divider is drawn.
                if (hasDivider(parent.getChildAdapterPosition(view), state.getItemCount())) {
                    outRect.set(0, 0, 0, height);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (divider == null) {
                    return;
                }
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (!hasDivider(parent.getChildAdapterPosition(child), state.getItemCount())) {
                        continue;
                    }
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The row's bottom margin and current translation are added so the divider
                    // follows the row while it is animated.
                    int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                    divider.setBounds(left, top, right, top + height);
                    divider.draw(c);
                }
            }

            // Views being removed have no adapter position and get no divider; with
            // showLastDivider false, the last position is also left out.
            private boolean hasDivider(int position, int itemCount) {
                return position != RecyclerView.NO_POSITION && (showLastDivider || position < itemCount - 1);
            }
        };
    }

    /**
     * Even gaps of space px between the cells of a GridLayoutManager list (none on the outer
     * edges), filled with color (0 leaves them empty).
     */
    public static RecyclerView.ItemDecoration getGridDivider(int color, final int space) {
        return new ColorDecoration(color) {
            @Override
            void setOffsets(Rect outRect, int position, int itemCount, RecyclerView parent) {
                // Any layout manager other than a grid is treated as a single column.
                int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                        ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
                int column = position % spanCount;
                // The column is taken as position % spanCount, which places each cell only when
                // every item takes one span. With spanCount 3 and space 30, columns 0, 1 and 2 get
                // left/right 0/20, 10/10 and 20/0, so each cell gives up 20 px, every inner gap is
                // 30 and the outer edges get 0.
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
                // Cells in the first row get no top gap, so space appears only between rows.
                if (position >= spanCount) {
                    outRect.top = space;
                }
            }
        };
    }

    /**
     * Leaves the offsets given by setOffsets around each item and fills them with one colour.
     */
    private abstract static class ColorDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        private final Rect bounds = new Rect();

        ColorDecoration(int color) {
            paint.setColor(color);
        }

        abstract void setOffsets(Rect outRect, int position, int itemCount, RecyclerView parent);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Clears all four sides first, because setOffsets sets only some of them and the other
            // sides must stay at zero.
            outRect.set(0, 0, 0, 0);
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                setOffsets(outRect, position, state.getItemCount(), parent);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A colour of 0 or any fully transparent colour gives alpha 0, so nothing is painted
            // and only the gaps remain.
            if (paint.getAlpha() == 0) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // bounds covers the child plus its offsets and margins; the four rectangles below
                // fill the left strip, the right strip and the top and bottom strips between them.
                parent.getDecoratedBoundsWithMargins(child, bounds);
                c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
                c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
                c.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), bounds.bottom, paint);
            }
        }
    }
}
