package com.dralevik.smartfactory.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring with a blue arc for progress/maxProgress and the percentage in the
 * middle.
 */
public class CircleView extends View {

	private int maxProgress = 100;
	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x20, 0x80, 0xE0));
		float sweep = maxProgress > 0 ? 360f * Math.min(progress, maxProgress) / maxProgress : 0;
		canvas.drawArc(oval, -90, sweep, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		int percent = maxProgress > 0 ? Math.min(progress, maxProgress) * 100 / maxProgress : 0;
		canvas.drawText(percent + "%", cx, cy + r / 6, paint);
	}
}
