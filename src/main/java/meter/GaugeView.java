package meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralronix.util.SeekArc;

/**
 * The speed gauge: an arc whose filled share follows the status value (0 to 100) and the digit
 * shown in its centre.
 */
public class GaugeView extends SeekArc {
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int digit;

    public GaugeView(Context context) {
        super(context, null);
        max = 100;
        track.setStrokeWidth(12f);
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
        setProgress(status);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Math.min(getWidth(), getHeight()) > track.getStrokeWidth()) {
            canvas.drawText(String.valueOf(digit), getWidth() / 2f, getHeight() / 2f, text);
        }
    }
}
