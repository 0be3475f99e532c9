package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim timeline in seconds. Dragging a thumb moves the start or end of the range and reports both
 * on release; a touch between the thumbs scrubs and reports the touched value. setProgress moves
 * the play mark.
 */
public class RangeSeekBar2 extends View {

	public interface ValueChangeListener {
		void onValueChanged(Object value);
	}

	public interface RangeChangeListener {
		void onRangeChanged(Object start, Object end);
	}

	public ValueChangeListener valueChangeListener;
	public RangeChangeListener rangeChangeListener;

	// Set by trimdealer for each new file.
	public boolean dirty;
	public Rect frameRect;
	public Rect sourceRect;
	public Rect destRect;
	public RectF boundsRect;
	public int mediaType;
	public int durationMs;
	public Thread previewThread;
	public Thread thumbnailThread;
	public String filePath;
	public boolean loaded;
	public int loadedCount;
	public Context context;

	private double minValue;
	private double maxValue;
	private double startValue;
	private double endValue;
	// play mark as a fraction of the bar
	private double progress = 0;
	// 0 none, 1 start thumb, 2 end thumb, 3 scrubbing
	private int dragging = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;

	public RangeSeekBar2(double minValue, double maxValue, Context context) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.startValue = minValue;
		this.endValue = maxValue;
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setStartValue(double value) {
		startValue = value;
		invalidate();
	}

	public void setEndValue(double value) {
		endValue = value;
		invalidate();
	}

	public void setProgress(double value, double total) {
		progress = value / total;
		invalidate();
	}

	private float valueToX(double value) {
		return (float) (thumbRadius + (value - minValue) / (maxValue - minValue) * (getWidth() - 2 * thumbRadius));
	}

	private double xToValue(float x) {
		double value = minValue + (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * (maxValue - minValue);
		return Math.max(minValue, Math.min(maxValue, value));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 4));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float startX = valueToX(startValue);
		float endX = valueToX(endValue);
		float progressX = valueToX(minValue + progress * (maxValue - minValue));

		paint.setColor(Color.LTGRAY);
		canvas.drawRect(thumbRadius, centerY - 4, getWidth() - thumbRadius, centerY + 4, paint);
		paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		canvas.drawRect(startX, centerY - 4, endX, centerY + 4, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(progressX - 2, 0, progressX + 2, getHeight(), paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(startX, centerY, thumbRadius, paint);
		canvas.drawCircle(endX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		double value = xToValue(x);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken when the touch is within two radii of it.
			float toStart = Math.abs(x - valueToX(startValue));
			float toEnd = Math.abs(x - valueToX(endValue));
			if (Math.min(toStart, toEnd) <= 2 * thumbRadius) {
				dragging = toStart < toEnd ? 1 : 2;
			} else if (value > startValue && value < endValue) {
				dragging = 3;
			} else {
				return false;
			}
			// the touch point counts as the first move
		case MotionEvent.ACTION_MOVE:
			if (dragging == 1) {
				startValue = Math.min(value, endValue);
			} else if (dragging == 2) {
				endValue = Math.max(value, startValue);
			} else if (dragging == 3 && valueChangeListener != null) {
				valueChangeListener.onValueChanged(value);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if ((dragging == 1 || dragging == 2) && rangeChangeListener != null) {
				rangeChangeListener.onRangeChanged(startValue, endValue);
			}
			dragging = 0;
			return true;
		default:
			return true;
		}
	}
}
