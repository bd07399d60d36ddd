/*
 * Draws a ring whose colored arc covers the progress percentage of the circle, with the rest of
 * the ring in grey and the percentage printed in the middle. Each setter stores its value and
 * calls invalidate, so the next onDraw shows it. The paints and the box are reused on every draw.
 * The default start of 270 degrees is the top, since Android measures arc angles clockwise from
 * three o'clock.
 */
package sa.gov.dalvorix.projectplus.Helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring with its percentage in the middle.
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int progress;
    private int startingDegree = 270;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(Color.rgb(221, 221, 221));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Takes the progress as text, whole ("42") or decimal ("42.0").
     */
    public void setDonut_progress(String progress) {
        // "42.6" rounds to 43; text that is not a number throws NumberFormatException.
        setProgress(Math.round(Float.parseFloat(progress)));
    }

    public int getFinishedStrokeColor() {
        return finishedPaint.getColor();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. The box is inset by half a stroke, so the
        // ring stays inside the view. For a 200x100 view, the stroke is 10 and size is 90, giving
        // a box from (55,5) to (145,95).
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        finishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        box.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // For 25% the sweep is 90 degrees, so the grey arc starts 90 degrees after the start and
        // covers the remaining 270.
        float sweep = progress * 360f / 100;
        canvas.drawArc(box, startingDegree + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(box, startingDegree, sweep, false, finishedPaint);
        // The text is scaled down to fit inside the ring.
        String text = progress + "%";
        float textSize = textPaint.getTextSize();
        // The text is capped at a third of the ring's size, 30 px in the example above. The size
        // set by the caller is put back afterwards.
        textPaint.setTextSize(Math.min(textSize, size / 3));
        // Ascent is negative, so subtracting half of descent plus ascent puts the text's middle on
        // the view's center.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        textPaint.setTextSize(textSize);
    }
}
