/*
 * Draws a 3x3 dot grid and turns touch gestures into an ordered list of cells. A gesture starts on
 * ACTION_DOWN, grows as the finger passes over cells not yet used, and is reported on ACTION_UP.
 * pattern and drawn hold the same cells, one as an order and one as a grid lookup. The caller
 * judges the result and sets DisplayMode.Wrong to paint it in the error colour, which also shows
 * the path in stealth mode. The fade helpers are shared with NumberKeyboard.
 */
package com.jalvavo.newcleaner.applock.module.lock.locker.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.jalvavo.newcleaner.applock.module.theme.store.bean.PatternThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern through them. Cells are numbered row * 3 + column,
 * and a pattern is written as the string of those digits (patternToString).
 */
public class LockPatternView extends View {

    public enum DisplayMode { Correct, Wrong }

    public static final class Cell {
        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Returns a new object on every call; Cell does not override equals, so compare row and
         * column rather than the objects.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Example: cells (0,0), (1,1), (2,2) give "048"; null or an empty list gives "". Each cell
     * becomes one digit from 0 to 8.
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) return "";
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) builder.append(cell.row * 3 + cell.column);
        return builder.toString();
    }

    private final List<Cell> pattern = new ArrayList<>();
    /**
     * True for each cell already in pattern; hit() skips these, so a cell joins a pattern at most
     * once.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Hides the dots and lines of a correct pattern; a wrong one is still shown.
     */
    private boolean inStealthMode;
    /**
     * True between ACTION_DOWN and ACTION_UP; only then does onDraw draw the trailing line to the
     * finger.
     */
    private boolean inProgress;
    private float touchX, touchY;
    private int regularColor = Color.WHITE;
    private int errorColor = Color.RED;
    private int successColor = Color.WHITE;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 6 dp converted to pixels.
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setPatternColors(int regular, int error, int success) {
        regularColor = regular;
        errorColor = error;
        successColor = success;
        invalidate();
    }

    public void setPatternTheme(PatternThemeInfo theme) {
        if (theme != null) setPatternColors(theme.getRegularColor(), theme.getErrorColor(), theme.getSuccessColor());
    }

    /**
     * Also sets the mode back to Correct, so an error display ends with the next gesture.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) java.util.Arrays.fill(row, false);
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    public void resetPattern() {
        clearPattern();
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    /**
     * Centre of a column within the padded area; e.g. a width of 300 with no padding gives 50, 150
     * and 250.
     */
    private float cellCenterX(int column) {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
        return getPaddingLeft() + w * column + w / 2;
    }

    private float cellCenterY(int row) {
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        return getPaddingTop() + h * row + h / 2;
    }

    /**
     * Returns the first unused cell whose centre lies within 35% of the smaller third of the
     * view's size from the touch; e.g. a 300x300 view gives a radius of 35 px. Cells crossed
     * between two move events without a hit are not filled in.
     */
    private Cell hit(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        float radius = Math.min(w, h) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (!drawn[r][c] && Math.hypot(x - cellCenterX(c), y - cellCenterY(r)) < radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and takes no part in the gesture.
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture wipes the previous pattern and any error display before the
                // first hit test.
                clearPattern();
                inProgress = true;
                if (listener != null) listener.onPatternStart();
                addHit();
                return true;
            case MotionEvent.ACTION_MOVE:
                addHit();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // After release the pattern stays on screen until clearPattern or the next
                // ACTION_DOWN. Listeners get a copy, so later touches cannot change what they
                // hold.
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is discarded and reported as cleared, never as detected.
                clearPattern();
                if (listener != null) listener.onPatternCleared();
                return true;
        }
        return false;
    }

    private void addHit() {
        Cell cell = hit(touchX, touchY);
        if (cell != null) {
            addCell(cell);
            if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? errorColor : regularColor;
        float radius = Math.min(getWidth(), getHeight()) / 30f;
        // Stealth hides the path only while the pattern is not marked wrong.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Used cells are drawn 1.6 times larger in the mode colour; e.g. a 300 px view
                // gives dots of radius 10 and used ones of 16.
                dotPaint.setColor(drawn[r][c] && showPath ? color : regularColor);
                canvas.drawCircle(cellCenterX(c), cellCenterY(r), drawn[r][c] && showPath ? radius * 1.6f : radius, dotPaint);
            }
        }
        if (!showPath || pattern.isEmpty()) return;
        linePaint.setColor(color);
        // One segment is drawn per consecutive pair of cells, so a single-cell pattern draws no
        // line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(cellCenterX(a.column), cellCenterY(a.row), cellCenterX(b.column), cellCenterY(b.row), linePaint);
        }
        // During the gesture, a last segment follows the finger from the newest cell.
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(cellCenterX(last.column), cellCenterY(last.row), touchX, touchY, linePaint);
        }
    }

    /**
     * Fades in from transparent over 300 ms; the listener stays on this view's animator until
     * fadeOut replaces it.
     */
    public void startShowAnimation(Animator.AnimatorListener listener) {
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).setListener(listener).start();
    }

    public void showWithAnimation(Animator.AnimatorListener listener) {
        setVisibility(VISIBLE);
        startShowAnimation(listener);
    }

    public void hideWithAnimation(Animation.AnimationListener listener) {
        animateOut(listener);
    }

    public void playUnlockAnimation(Animation.AnimationListener listener) {
        animateOut(listener);
    }

    public void animateOut(Animation.AnimationListener listener) {
        fadeOut(this, listener);
    }

    /** Fades the view out, then tells the listener (a property animation, so it ends even when not drawn). */
    public static void fadeOut(final View view, final Animation.AnimationListener listener) {
        // setListener(null) clears any listener left by startShowAnimation, which the animator
        // would otherwise call again. The end action restores full alpha so the view is visible
        // when shown next, and the listener gets null as its Animation argument.
        view.animate().alpha(0f).setDuration(200).setListener(null).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
                if (listener != null) listener.onAnimationEnd(null);
            }
        }).start();
    }
}
