package meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The speed gauge: an arc whose filled share follows the status value (0 to 100) and the digit
 * shown in its centre.
 */
public class GaugeView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int digit;
    private int status;

    public GaugeView(Context context) {
        super(context);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(12f);
        track.setColor(Color.LTGRAY);
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(12f);
        fill.setColor(Color.rgb(30, 111, 217));
        text.setColor(Color.DKGRAY);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(36f);
    }

    public void setDigit(int digit) {
        this.digit = digit;
        invalidate();
    }

    public void setStatus(int status) {
        this.status = Math.max(0, Math.min(100, status));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) - 12f;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 135f, 270f, false, track);
        canvas.drawArc(oval, 135f, 270f * status / 100f, false, fill);
        canvas.drawText(String.valueOf(digit), getWidth() / 2f, getHeight() / 2f, text);
    }
}
