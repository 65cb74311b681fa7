package com.dralevik.smartfactory.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicator diagram: load (kN) over displacement (m) as a closed curve, with the well id, the
 * record time and the six values given with the data written above it.
 */
public class IndicatorDiagramView extends View {

	private String id;
	private String time;
	private float[] values;
	private float[] displacement;
	private float[] load;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorDiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorDiagramData(String id, String time, float strokeTimes, float strokeLength,
			float maxLoad, float minLoad, float diagramArea, float rodPower, float[] displacement, float[] load) {
		this.id = id;
		this.time = time;
		this.values = new float[] { strokeTimes, strokeLength, maxLoad, minLoad, diagramArea, rodPower };
		this.displacement = displacement;
		this.load = load;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (displacement == null || load == null) {
			return;
		}
		float text = Math.max(12, getHeight() / 20f);
		paint.setTextSize(text);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawText(id + "  " + time, 4, text, paint);
		StringBuilder sb = new StringBuilder();
		for (float v : values) {
			sb.append(v).append("  ");
		}
		canvas.drawText(sb.toString(), 4, text * 2.2f, paint);

		int n = Math.min(displacement.length, load.length);
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, displacement[i]);
			maxX = Math.max(maxX, displacement[i]);
			minY = Math.min(minY, load[i]);
			maxY = Math.max(maxY, load[i]);
		}
		float left = 4, top = text * 3, w = getWidth() - 8, h = getHeight() - top - 4;
		float sx = maxX > minX ? w / (maxX - minX) : 0, sy = maxY > minY ? h / (maxY - minY) : 0;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(left, top, left + w, top + h, paint);
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			float x = left + (displacement[i] - minX) * sx, y = top + h - (load[i] - minY) * sy;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		canvas.drawPath(path, paint);
	}
}
