package com.solvolia.twooranges.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle centred in the view. The image is
 * drawn as usual (any drawable, scale type and fade) into a layer, and everything outside the
 * circle is then erased, with a smooth edge.
 */
public class RoundImageView extends ImageView {

	private Path outsidePath = new Path();
	private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// DST_OUT clears the layer wherever this paint draws.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// An inverse fill covers everything outside the circle, so drawing the path erases all but
		// the circle.
		outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outsidePath.reset();
		// Example: a 200x100 view gets a circle of radius 50 centred at (100, 50).
		outsidePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The erasing happens in a separate layer, so only the image is cleared. Without it
		// DST_OUT would also cut through what lies under the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(outsidePath, erasePaint);
		// Restoring draws the layer, now cut to a circle, onto the canvas.
		canvas.restoreToCount(layer);
	}
}
