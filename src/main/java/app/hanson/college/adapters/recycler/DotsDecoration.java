/*
 * Draws a row of page-indicator dots below a RecyclerView's items. getItemOffsets reserves
 * bottomPadding pixels under each item. onDrawOver centers one outlined circle per adapter item in
 * that strip. It then fills the circle at the first visible position reported by a
 * LinearLayoutManager, or by its subclass GridLayoutManager. Outlines use the inactive color and
 * the filled dot the active one.
 */
package app.hanson.college.adapters.recycler;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DotsDecoration extends RecyclerView.ItemDecoration {

    private final int dotRadius;
    private final int dotSpacing;
    private final int bottomPadding;

    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();

    public DotsDecoration(int dotRadius, int dotSpacing, int bottomPadding,
                          int inactiveColor, int activeColor) {

        // The screen density is the pixel count of 1dp, so the outline is 1dp wide; at density 2.0
        // it is 2px.
        float strokeWidth = Resources.getSystem().getDisplayMetrics().density;
        this.dotRadius = dotRadius;

        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(inactiveColor);

        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(activeColor);

        this.dotSpacing = dotSpacing;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each item gets this bottom offset, which leaves the strip where the dots are drawn.
        outRect.bottom = bottomPadding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;

        int itemCount = adapter.getItemCount();
        // With radius 6, spacing 12 and 4 items: 6*2*4 = 48 plus 3*12 = 36 gives 84; with 0 items
        // the max keeps the width at 0 and no dots are drawn.
        float totalItemsWidth = dotRadius * 2 * itemCount + Math.max(0, itemCount - 1) * dotSpacing;
        // Left edge of the dot row; a 300px-wide list with an 84px row starts at (300-84)/2 = 108.
        float x = (parent.getWidth() - totalItemsWidth) / 2;
        // Vertical middle of the bottom strip; height 200 with padding 20 gives y = 190.
        float y = parent.getHeight() - bottomPadding / 2f;

        drawDots(c, x, y, itemCount);

        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so both branches yield a
        // LinearLayoutManager; any other manager gets outlines but no filled dot.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        } else return;

        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return;
        // Skips the filled dot while the reported position has no laid-out view.
        if (parent.getLayoutManager().findViewByPosition(position) == null) return;

        drawDot(c, x, y, position);
    }

    private void drawDot(Canvas canvas, float x, float y, int index) {
        // Center of dot index i is x + r + (2r + spacing) * i; with the numbers above, index 2
        // lands at 108 + 6 + 24*2 = 162.
        canvas.drawCircle(x + dotRadius + (float) (dotRadius * 2 + dotSpacing) * index, y, dotRadius, fillPaint);
    }

    private void drawDots(Canvas canvas, float x, float y, int itemCount) {
        // Same stride as drawDot, so the filled dot falls exactly on its outline.
        float dotDistance = dotRadius * 2 + dotSpacing;
        float centerX = x + dotRadius;

        for (int i = 0; i < itemCount; i++) {
            canvas.drawCircle(centerX, y, dotRadius, strokePaint);
            centerX += dotDistance;
        }
    }
}
