/*
 * Coloured gap of a fixed pixel size between the items of a list: below each row of a vertical
 * list (orientation 0), right of each item of a horizontal strip (1). None after the last item.
 */
package com.cytavan.lksdlk.allin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean vertical;
    private final int size;
    private final Paint paint = new Paint();

    /**
     * Any orientation other than 0 is treated as horizontal; context is not used.
     */
    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.vertical = orientation == 0;
        this.size = size;
        paint.setColor(color);
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with this layout pass's item count; a view being removed
        // reports NO_POSITION (-1), so it never counts as the last one.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The offsets reserve the gap next to each item, and onDraw then paints into that same
        // space.
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, so items off screen are never drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) continue;
            if (vertical) {
                // Fills exactly the reserved gap: a child with bottom 300 and size 2 gets a bar
                // from y 300 to 302 across its width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
