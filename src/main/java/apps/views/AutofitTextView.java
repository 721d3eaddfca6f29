/*
 * Refits on each text change, text-size change or width change. It steps a copy of the paint down
 * from maxTextSize in 1 px steps until the text fits.
 */
package apps.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size until the text fits its width.
 */
public class AutofitTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8f;

	/**
	 * Size in px last set through setTextSize or the constructor; every fit starts from it.
	 */
	private float maxTextSize;

	public AutofitTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		refitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText();
		}
	}

	private void refitText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || maxTextSize <= 0) {
			return;
		}
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so the trial sizes do not touch the view's own paint.
		Paint paint = new Paint(getPaint());
		String text = getText().toString();
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minSize && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// Calls the super method so the fitted size does not replace maxTextSize.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
