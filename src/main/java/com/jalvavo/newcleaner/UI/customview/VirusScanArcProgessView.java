/*
 * Draws three concentric rings, each overlaid by a coloured arc that starts at the top and grows
 * clockwise as one progress value rises: the inner ring over progress 0 to 60, the middle over 40
 * to 90, and the outer over 70 to 100. Optional text is centred near the bottom. The constructor
 * computes pixel defaults, reads styled attributes and builds the paints. onMeasure derives the
 * three ring rectangles from the measured size, and onDraw turns progress into sweep angles.
 * Setters store a value and call invalidate, which is overridden to rebuild every paint and path
 * first. setSmProgress hands a target to progressRunnable, which reposts itself and feeds the
 * value through setProgress.
 */
package com.jalvavo.newcleaner.UI.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.basemodule.util.UiUtils;
import com.jalvavo.newcleaner.R;

public class VirusScanArcProgessView extends View {
    /**
     * The initial rotation angle in degrees
     */
    private float startAngle;

    /**
     * The sweep angle in degrees clockwise
     */
    private float sweepAngle;
    /**
     * Baseline of the bottom text, recomputed on every draw that has bottom text.
     */
    private float bottomTextY;
    /**
     * Extra margin between the view edges and the outer ring's stroke.
     */
    private final float strokeInset;

    /**
     * RectF for drawing
     */
    private RectF outerRect = new RectF();
    /**
     * The middle and inner rings are each inset from the previous ring by 1.2 stroke widths; both
     * are set in onMeasure.
     */
    private RectF middleRect = new RectF();
    private RectF innerRect = new RectF();

    /**
     * The minimum view size
     */
    private final int minSize;

    /**
     * The stroke width used to paint the arc
     */
    private float strokeWidth;

    /**
     * The suffix of the number
     */
    private String suffixText = "%";

    /**
     * The size of the suffix text in pixels
     */
    private float suffixTextSize;

    /**
     * The sweep angle for this view
     */
    private float arcAngle;

    /**
     * The current progress
     */
    private float progress = 0;

    /**
     * The progress at which the virus arc forms a full circle
     */
    private int progressScaleValue = 60;

    /**
     * The max value that progress can have
     */
    private int max;

    /**
     * The text which is displayed on the bottom of the arc
     */
    private String bottomText;

    /**
     * The size of the bottomText text
     */
    private float bottomTextSize;

    /**
     * The size of the progress text
     */
    private float textSize;

    /**
     * The color of the progress text
     */
    private int textColor;

    /**
     * Padding top and bottom
     */
    private float arcPadding;

    /**
     * The color for the finished text and arc
     */
    private int finishedStrokeColor;

    /**
     * The color for the unfinished text and arc
     */
    private int unfinishedStrokeColor;

    /**
     * The offset between the bottom of this view and the arc
     */
    private float arcOffset;

    /**
     * The spacing between arc and bottomText text
     */
    private float bottomOffset;

    /**
     * The suffix text padding
     */
    private float suffixTextPadding;

    /**
     * The Paint used to draw the bottomText text
     */
    protected Paint textPaint;

    /**
     * Strokes the outer arc with round caps.
     */
    private Paint highlightPaint;
    /**
     * Strokes the three full background rings; butt caps leave no overhang where each 360-degree
     * arc meets itself.
     */
    private Paint finishedPaint;
    private Paint privacyPaint;
    /**
     * Strokes the inner arc, two pixels thinner than the other strokes.
     */
    private Paint virusPaint;

    private Path virusPath;
    private Path privacyPath;
    private Path switchPath;

    /**
     * These colours are read in field initializers, which run after the super constructor, so
     * resources are already available.
     */
    private final int defaultFinishedColor = getResources().getColor(R.color.gray2);
    private final int switchColor = getResources().getColor(R.color.scan_switch_color);
    private final int privacyColor = getResources().getColor(R.color.scan_privacy_color);
    private final int virusColor = getResources().getColor(R.color.scan_virus_color);
    private final int defaultUnfinishedColor = Color.rgb(72, 106, 176);
    private final int defaultTextColor = Color.rgb(66, 145, 241);
    private final int defaultMax = 100;
    private final float defaultArcAngle = 360 * 0.8f;
    /**
     * smoothProgress is the value progressRunnable is moving toward display; targetProgress is the
     * last value passed to setSmProgress.
     */
    private float smoothProgress = 0;
    private float targetProgress = 0;
    private float arcStart;

    /**
     * The default text size in sp
     */
    private float defaultTextSize;

    /**
     * The default suffix text size in sp
     */
    private final float defaultSuffixTextSize;

    /**
    * The default suffix text padding in dp
    */
    private final float defaultSuffixPadding;

    /**
     * The default suffix of the progress text
     */
    private final String defaultSuffix = "%";

    /**
     * The default bottomText text size
     */
    private final float defaultBottomTextSize;

    /**
     * The default stroke width in dp
     */
    private final float defaultStrokeWidth;

    /**
     * The blur style of the progress
     */
    private static BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.SOLID;

    // Keys for the instance state bundle
    private static final String INSTANCE_STROKE_WIDTH = "stroke_width";
    private static final String INSTANCE_SUFFIX_TEXT_SIZE = "suffix_text_size";
    private static final String INSTANCE_SUFFIX_TEXT_PADDING = "suffix_text_padding";
    private static final String INSTANCE_BOTTOM_TEXT_SIZE = "bottom_text_size";
    private static final String INSTANCE_BOTTOM_TEXT = "bottom_text";
    private static final String INSTANCE_TEXT_SIZE = "text_size";
    private static final String INSTANCE_TEXT_COLOR = "text_color";
    private static final String INSTANCE_PROGRESS = "progress";
    private static final String INSTANCE_MAX = "max";
    private static final String INSTANCE_FINISHED_STROKE_COLOR = "finished_stroke_color";
    private static final String INSTANCE_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    private static final String INSTANCE_ARC_ANGLE = "arc_angle";
    private static final String INSTANCE_SUFFIX = "suffix";
    private static final String INSTANCE_STATE_SAVED_STATE = "saved_instance";

    /**
     * The constructor for the ArcProgress
     *
     * @param context
     * @param attrs
     */
    @SuppressWarnings("ResourceType")
    public VirusScanArcProgessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sets default values for the layout attributes
        final Resources res = getResources();
        defaultTextSize = UiUtils.spToPx(res, 18);
        minSize = (int) UiUtils.dpToPx(res, 100);
        strokeInset = UiUtils.dpToPx(res, 3);
        defaultTextSize = UiUtils.spToPx(res, 40);
        defaultSuffixTextSize = UiUtils.spToPx(res, 15);
        defaultSuffixPadding = UiUtils.dpToPx(res, 4);
        defaultBottomTextSize = UiUtils.spToPx(res, 10);
        defaultStrokeWidth = UiUtils.dpToPx(res, 14);

        // Loads styled attributes from XML
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0);
        loadAttributes(attributes);
        // The TypedArray goes back to the system here, so all reads happen before this line.
        attributes.recycle();

        // Runs after loadAttributes because the paints take textColor, textSize and strokeWidth
        // from it.
        initPaints();
    }

    public VirusScanArcProgessView(Context context) {
        this(context, null);
    }

    public VirusScanArcProgessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads style parameters from the styled attributes
     *
     * @param attributes The styled attributes
     */
    protected void loadAttributes(TypedArray attributes) {

        // Reads attributes by raw index into the ArcProgress styleable; each getter returns the
        // given default when that attribute is absent.
        finishedStrokeColor = attributes.getColor(3, defaultFinishedColor);
        unfinishedStrokeColor = attributes.getColor(15, defaultUnfinishedColor);
        textColor = attributes.getColor(13, defaultTextColor);
        textSize = attributes.getDimension(14, defaultTextSize);
        arcAngle = attributes.getDimension(0, defaultArcAngle);
        // setMax runs before setProgress so progress is wrapped against the loaded max. Both call
        // invalidate, which already builds paints with partly loaded values; initPaints runs again
        // once every attribute is read.
        setMax(attributes.getInt(6, defaultMax));
        setProgress(attributes.getInt(8, 0));
        strokeWidth = attributes.getDimension(9, defaultStrokeWidth);
        arcPadding = attributes.getDimension(5, 4);
        bottomOffset = attributes.getDimension(4, 10);
        suffixTextSize = attributes.getDimension(12, defaultSuffixTextSize);
        // A missing or empty suffix falls back to "%".
        suffixText = TextUtils.isEmpty(attributes.getString(10)) ? defaultSuffix : attributes.getString(10);
        suffixTextPadding = attributes.getDimension(11, defaultSuffixPadding);
        bottomTextSize = attributes.getDimension(2, defaultBottomTextSize);
        // May be null, in which case onDraw skips the bottom text.
        bottomText = attributes.getString(1);
    }

    /**
     * Initializes the paint objects
     */
    protected void initPaints() {
        // Each call replaces every paint and all three paths, so the arc paths start empty again
        // after any invalidate().
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(defaultUnfinishedColor);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);

        finishedPaint = new Paint();
        finishedPaint.setColor(defaultUnfinishedColor);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeCap(Paint.Cap.BUTT);

        privacyPaint = new Paint();
        privacyPaint.setColor(defaultUnfinishedColor);
        privacyPaint.setAntiAlias(true);
        privacyPaint.setStrokeWidth(strokeWidth);
        privacyPaint.setStyle(Paint.Style.STROKE);
        privacyPaint.setStrokeCap(Paint.Cap.ROUND);

        virusPaint = new Paint();
        virusPaint.setColor(defaultUnfinishedColor);
        virusPaint.setAntiAlias(true);
        virusPaint.setStrokeWidth(strokeWidth - 2);
        virusPaint.setStyle(Paint.Style.STROKE);
        virusPaint.setStrokeCap(Paint.Cap.ROUND);

        virusPath = new Path();
        privacyPath = new Path();
        switchPath = new Path();

    }

    /**
     * Rebuilds the paints before redrawing so that setter changes to strokeWidth, textColor or
     * textSize take effect; every setter, including setProgress, goes through here.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        this.invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        this.invalidate();
    }

    /**
     * Values above max wrap around: with max 100, 130 becomes 30, while exactly 100 is kept.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        this.invalidate();
    }

    /**
     * Stores the target and starts progressRunnable after 2 ms unless it is already looping; a
     * loop in progress picks up the new target on its next pass.
     */
    public void setSmProgress(float progress) {
        targetProgress = progress;
        if (!animating) {
            postDelayed(progressRunnable, 2l);
        }
    }

    public void setPrivacyProcess(float process){

    }

    public void setVirusProcess(float process){

    }

    /**
     * True while progressRunnable has reposted itself, and false once the displayed value has
     * caught up with the target.
     */
    private boolean animating = false;
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // First shows the value reached on the previous pass, so the displayed progress trails
            // the target by one 16 ms frame.
            if (smoothProgress != progress) {
                setProgress(smoothProgress);
            }
            if (smoothProgress != targetProgress) {
                // increase is the whole remaining gap, so smoothProgress reaches the target in a
                // single step. For example, going from 20 to a target of 50, the first pass sets
                // smoothProgress to 50 and reposts. The next pass draws 50, finds the two values
                // equal, and stops.
                float increase = targetProgress - smoothProgress;
                if(increase != 0){
                    smoothProgress += increase;
                }
                postDelayed(this, 16l);
                animating = true;
            } else {
                animating = false;
            }
        }
    };


    public int getMax() {
        return max;
    }

    /**
     * Zero or a negative max is ignored and the previous value is kept.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }
    }

    public float getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        this.invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        this.invalidate();
    }

    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;
        this.invalidate();
    }

    /**
     * Both suggested minimum sides are 100 dp, computed in the constructor.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return minSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The outer rectangle is the measured area shrunk by half a stroke plus strokeInset, so
        // the whole stroke fits. For example, 300 px wide with a 14 px stroke and a 3 px inset
        // gives left 10 and right 290.
        outerRect.set(strokeWidth / 2f + strokeInset, strokeWidth / 2f + strokeInset, MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2f - strokeInset, MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2f - strokeInset);
        // Ring centre lines are 1.2 stroke widths apart, which leaves a gap of 0.2 stroke widths
        // between neighbouring rings.
        final float offsetRadius = strokeWidth * 1.2f;
        middleRect.set(outerRect.left + offsetRadius, outerRect.top + offsetRadius, outerRect.right - offsetRadius, outerRect.bottom - offsetRadius);
        innerRect.set(middleRect.left + offsetRadius, middleRect.top + offsetRadius, middleRect.right - offsetRadius, middleRect.bottom - offsetRadius);
        // Depth of the gap below an arc of arcAngle: with 288 degrees the 72-degree opening gives
        // half the width times (1 - cos 36°), about 0.19 of half the width.
        arcOffset = getWidth() / 2f * (float) (1 - Math.cos((360f - arcAngle) / 2f / 180 * Math.PI));
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Every arc starts at -90 degrees, the top of the ring, and sweeps clockwise.
        startAngle = -90;
        // The inner arc fills over progress 0 to progressScaleValue: a progress of 30 out of 60
        // gives 180 degrees.
        sweepAngle = progress / progressScaleValue * 360;
        arcStart = startAngle;

        finishedPaint.setColor(finishedStrokeColor);
        // Full background rings in finishedStrokeColor, drawn first so the coloured arcs lie on
        // top.
        canvas.drawArc(outerRect, arcStart, 360, false, finishedPaint);
        canvas.drawArc(middleRect, arcStart, 360, false, finishedPaint);
        canvas.drawArc(innerRect, arcStart, 360, false, finishedPaint);

        virusPaint.setColor(virusColor);
        virusPath.addArc(innerRect, arcStart, sweepAngle);
        canvas.drawPath(virusPath, virusPaint);

        privacyPaint.setColor(privacyColor);
        // The middle arc starts at progress 40 and is full at 90: a progress of 65 gives (65 - 40)
        // / 50 * 360 = 180 degrees, and it stays full above 90.
        if(progress >= 40  && progress <= 90){
            float sweepAngle = (progress - 40) / 50f * 360;
            privacyPath.addArc(middleRect, arcStart, sweepAngle);
            canvas.drawPath(privacyPath, privacyPaint);
        }else if(progress > 90){
            float sweepAngle = 360;
            privacyPath.addArc(middleRect, arcStart, sweepAngle);
            canvas.drawPath(privacyPath, privacyPaint);
        }

        // The outer arc grows from progress 70 to 100: a progress of 85 gives 180 degrees, and
        // nothing is drawn outside that range.
        if(progress >= 70 && progress <=100){
            float sweepAngle = (progress - 70) / 30f * 360;
            highlightPaint.setColor(switchColor);
            switchPath.addArc(outerRect, arcStart, sweepAngle);
            canvas.drawPath(switchPath, highlightPaint);
        }

        if (!TextUtils.isEmpty(getBottomText())) {
            textPaint.setTextSize(bottomTextSize);
            // Centres the text vertically on a line arcOffset above the bottom. Because ascent is
            // negative, subtracting half of descent plus ascent moves the baseline down by about
            // half the text height.
            bottomTextY = getHeight() - arcOffset - (textPaint.descent() + textPaint.ascent()) / 2;
            // Centres the text horizontally by subtracting its measured width from the view width
            // and halving the rest.
            canvas.drawText(getBottomText(), (getWidth() - textPaint.measureText(getBottomText())) / 2.0f, bottomTextY, textPaint);
        }
    }
}
