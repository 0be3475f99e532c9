package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The playback bar: fills the played part (progress, 0 to 1) and reports a tap as the seconds at
 * that point, a Double, to its SeekListener.
 */
public class PlaybackSeekBar extends View {

	public interface SeekListener {
		void onSeek(Object current_time);
	}

	public double progress = 0.0;
	private final double durationSeconds;
	private final SeekListener listener;
	private final Paint paint = new Paint();

	public PlaybackSeekBar(Context context, double durationSeconds, SeekListener listener) {
		super(context);
		this.durationSeconds = durationSeconds;
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, (float) (getWidth() * progress), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0)
			listener.onSeek(Double.valueOf(event.getX() / getWidth() * durationSeconds));
		return true;
	}
}
