// Working replacement of the PatternLockView library, written for this project from its callers
// (ChangePassActivity, LockActivity, LockHomeActivity): a 3x3 grid of dots on which touch draws a
// pattern.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternLockView extends View {

    /** Dots per row and per column. */
    public static final int SIZE = 3;

    private static final int DOT_COLOR = 0xFFBDBDBD;
    private static final int PATH_COLOR = 0xFF4CAF50;

    /** One dot of the grid. The view keeps one instance per cell. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final Dot[][] dots = new Dot[SIZE][SIZE];
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        // The attribute set is only passed on to View. The library reads its dot count, sizes and
        // colours from these attributes, while this stub always uses SIZE and the two fixed
        // colours.
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                dots[row][column] = new Dot(row, column);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setColor(PATH_COLOR);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /** Removes the drawn pattern and tells the listeners. */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    /** The number of dots in the drawn pattern. */
    public int getDotCount() {
        // Gives the number of dots in the pattern drawn so far. In the library the same method
        // gives the number of dots per row and column of the grid, which is 3 here unless set
        // otherwise there.
        return pattern.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        // Square when the parent lets it choose.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(height, width);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose touch circle holds the point, or null. */
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || row >= SIZE || column >= SIZE) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? dots[row][column] : null;
    }

    private void addDot(Dot dot) {
        if (pattern.isEmpty()) {
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onStarted();
            }
        } else {
            // A straight move over an unused dot (e.g. first to third in a row) takes it too.
            Dot last = pattern.get(pattern.size() - 1);
            int rowStep = dot.row - last.row;
            int columnStep = dot.column - last.column;
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Dot middle = dots[last.row + rowStep / 2][last.column + columnStep / 2];
                if (!selected[middle.row][middle.column]) {
                    select(middle);
                }
            }
        }
        select(dot);
    }

    private void select(Dot dot) {
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!pattern.isEmpty()) {
                    clearPattern();
                }
                drawing = true;
                touch(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        touch(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    touch(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    touch(fingerX, fingerY);
                    drawing = false;
                    if (!pattern.isEmpty()) {
                        List<Dot> complete = new ArrayList<>(pattern);
                        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                            listener.onComplete(complete);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void touch(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot != null && !selected[dot.row][dot.column]) {
            addDot(dot);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean on = selected[row][column];
                dotPaint.setColor(on ? PATH_COLOR : DOT_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), size * (on ? 0.12f : 0.08f), dotPaint);
            }
        }
    }
}
