/*
 * Draws a circular progress indicator: a stroked outline circle, with an arc in the progress
 * colour just inside it that starts at the top and sweeps clockwise. XML attributes feed the
 * setters in the constructor. The setters keep colours, widths and the shadow flag in fields and
 * rebuild both Paint objects from them. onDraw combines those paints with the stored progress,
 * which is already converted to degrees. Every public setter asks for a redraw and a new layout.
 */
package de.dalsavik.circularprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgress extends View {

    private Integer outlineColor;
    private Integer shadowColor;

    private Integer progressColor;

    private Paint outlinePaint;
    private Paint progressPaint;

    /**
     * Stroke widths in pixels, copied into the paints by setupPaints; shadowWidth is the blur
     * radius of the outline's shadow layer.
     */
    private Integer outlineWidth;
    private Integer shadowWidth;
    private Integer progressWidth;

    private RectF oval;
    /**
     * Recomputed from the measured size on every draw, so values set from outside last only until
     * the next onDraw.
     */
    private float centerX;
    private float centerY;

    /**
     * Input range for setProgress; progress itself holds the sweep in degrees, not a value in this
     * range.
     */
    private Float progressMin;
    private Float progressMax;
    private Float progress;

    private Boolean shadowEnabled;

    public CircularProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Reads the attributes declared on the view in XML; each one left out takes the default
        // written beside it.
        TypedArray supportAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgress, 0, 0);
        try {
            setOutlineColor(supportAttrs.getInteger(R.styleable.CircularProgress_outlineColor, 0xFFE5322D));
            setShadowColor(supportAttrs.getInteger(R.styleable.CircularProgress_shadowColor, 0x33FFFFFF));
            setProgressColor(supportAttrs.getInteger(R.styleable.CircularProgress_progressColor, 0xFFE5322D));
            setShadowEnabled(supportAttrs.getBoolean(R.styleable.CircularProgress_shadowEnabled, false));
            setOutlineWidth(supportAttrs.getInteger(R.styleable.CircularProgress_outlineWidth, 5));
            setShadowWidth(supportAttrs.getInteger(R.styleable.CircularProgress_shadowWidth, 8));
            setProgressWidth(supportAttrs.getInteger(R.styleable.CircularProgress_progressWidth, 12));
            // Min and max are set before progress because setProgress reads both; with the
            // defaults 0 and 360, a progress of 270 stays 270 degrees.
            setProgressMin(supportAttrs.getFloat(R.styleable.CircularProgress_progressMin, 0));
            setProgressMax(supportAttrs.getFloat(R.styleable.CircularProgress_progressMax, 360));
            setProgress(supportAttrs.getFloat(R.styleable.CircularProgress_progress, 270));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The paints copy colours and widths here; the colour, width and shadow setters build them
        // again once they exist.
        setupPaints();
        setupDimensions();
        // The TypedArray is handed back only after every attribute has been read from it.
        supportAttrs.recycle();
    }
    /**
     * Builds both paints afresh from the current fields on each call, so a paint set through
     * setOutlinePaint or setProgressPaint is replaced at the next colour, width or shadow change.
     * The shadow layer goes on the outline only, and only when shadowEnabled is true.
     */
    private void setupPaints() {
        setOutlinePaint(new Paint());
        setProgressPaint(new Paint());

        getOutlinePaint().setStyle(Paint.Style.STROKE);
        getOutlinePaint().setStrokeWidth(getOutlineWidth());
        getOutlinePaint().setColor(getOutlineColor());
        getOutlinePaint().setAntiAlias(true);
        if (getShadowEnabled()){
            getOutlinePaint().setShadowLayer(getShadowWidth(), 0, 0, getShadowColor());
        }

        getProgressPaint().setStyle(Paint.Style.STROKE);
        getProgressPaint().setStrokeWidth(getProgressWidth());
        getProgressPaint().setColor(getProgressColor());
        getProgressPaint().setAntiAlias(true);
    }

    /**
     * Runs in the constructor before any measure pass, so the centre is 0, 0 here; onDraw sets it
     * again from the real size.
     */
    private void setupDimensions() {
        this.oval = new RectF();
        this.centerX = getMeasuredWidth() / 2;
        this.centerY = getMeasuredHeight() / 2;
    }

    /**
     * Forces a square whose side is the smaller of the two offered sizes, whatever the spec modes,
     * so 300 by 200 gives 200 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Example with a 200 by 200 view and the default widths 5 and 12: centre 100, outline
        // radius 90, progress radius 90 - 2 - 6 = 82 because the halved widths use whole-number
        // division, and the arc's box spans 18 to 182.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        float radiusOutline;
        if (centerX > centerY) {
            radiusOutline = centerY - 10;
        } else {
            radiusOutline = centerX - 10;
        }
        // Insets the arc so that its stroke sits just inside the outline's stroke instead of on
        // top of it.
        float radiusProgress = radiusOutline - (getOutlineWidth() / 2) - (getProgressWidth() / 2);

        float left = centerX - radiusProgress;
        float top = centerY - radiusProgress;
        float right = centerX + radiusProgress;
        float bottom = centerY + radiusProgress;

        oval.set(left, top, right, bottom);
        canvas.drawCircle(centerX, centerY, radiusOutline, getOutlinePaint());
        // Starts at -90 degrees, the top of the circle, and sweeps clockwise by the stored
        // degrees, so 270 draws three quarters of a ring.
        canvas.drawArc(oval, -90, getProgress(), false, getProgressPaint());
    }

    public Integer getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(final Integer outlineColor) {
        this.outlineColor = outlineColor;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Integer getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(final Integer shadowColor) {
        this.shadowColor = shadowColor;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Integer getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(final Integer progressColor) {
        this.progressColor = progressColor;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Integer getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(final Integer outlineWidth) {
        this.outlineWidth = outlineWidth;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Integer getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowWidth(final Integer shadowWidth) {
        this.shadowWidth = shadowWidth;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Integer getProgressWidth() {
        return progressWidth;
    }

    public void setProgressWidth(final Integer progressWidth) {
        this.progressWidth = progressWidth;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }

    public Float getProgressMin() {
        return progressMin;
    }

    /**
     * Changing min or max does not rescale the stored progress; the new range applies only at the
     * next setProgress call.
     */
    public void setProgressMin(final Float progressMin) {
        this.progressMin = progressMin;
        invalidate();
        requestLayout();
    }

    public Float getProgressMax() {
        return progressMax;
    }

    public void setProgressMax(final Float progressMax) {
        this.progressMax = progressMax;
        invalidate();
        requestLayout();
    }

    public Float getProgress() {
        return progress;
    }

    /**
     * Stores the value's distance from min converted to degrees and rounded to a whole number. With
     * min 10 and max 110, 60 becomes (60 - 10) / (100 / 360) = 180. getProgress returns degrees,
     * not the value passed in. Min and max must already be non-null.
     */
    public void setProgress(final Float progress) {
        float min = getProgressMin();
        float max = getProgressMax();
        // Value units per degree. With min 0 and max 100 this is 100 / 360, so 25 maps to 90
        // degrees.
        float progressGrad = (max - min) / 360f;
        // Adding 0.5 before the int cast rounds to the nearest degree for results at or above
        // zero; 89.6 becomes 90.
        float scaledProgress = (int) (((progress - min) / progressGrad) + 0.5);
        this.progress = scaledProgress;
        invalidate();
        requestLayout();
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    public void setOutlinePaint(final Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
        invalidate();
        requestLayout();
    }

    public Paint getProgressPaint() {
        return progressPaint;
    }

    public void setProgressPaint(final Paint progressPaint) {
        this.progressPaint = progressPaint;
        invalidate();
        requestLayout();
    }

    public float getCenterX() {
        return centerX;
    }

    /**
     * Overwritten at the next onDraw, which recomputes the centre from the measured size.
     */
    public void setCenterX(final float centerX) {
        this.centerX = centerX;
        invalidate();
        requestLayout();
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
        invalidate();
        requestLayout();
    }

    public RectF getOval() {
        return oval;
    }

    /**
     * onDraw writes the arc bounds into whatever RectF is held here, so the object passed in
     * changes on each draw.
     */
    public void setOval(final RectF oval) {
        this.oval = oval;
        invalidate();
        requestLayout();
    }

    public Boolean getShadowEnabled() {
        return shadowEnabled;
    }

    /**
     * Turning the shadow off removes it because setupPaints starts from a new Paint, which has no
     * shadow layer.
     */
    public void setShadowEnabled(final Boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        if (outlinePaint != null) {
            setupPaints();
        }
        invalidate();
        requestLayout();
    }
}
