/*
 * Gallery that moves exactly one item per fling by sending a simulated D-pad key, and records the
 * selected position on each scroll. Touch handling reads that recorded position: while it is 3,
 * lifting the finger sets canDrag, and a later leftward drag of more than 100 pixels calls the
 * listener. The hasDrag flag it sets is never cleared here, so the listener fires at most once per
 * view. Every touch still goes on to the normal Gallery handling.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AppsGallery extends Gallery {
	public interface AppsGalleryListener{
		void appsGalleryWillDisappear(AppsGallery gallery);
	}
	private AppsGalleryListener listener;
	private int currentIndex = 0;
	private int previousIndex = 0;
	public AppsGallery(Context context) {
		super(context);
		this.context = context;
	}
	public AppsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public AppsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	private Context context;

	/**
	 * True when the second event lies to the right of the first, meaning the finger moved
	 * rightward; onFling then sends DPAD_LEFT for that case.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	// Move exactly one item per fling instead of a free scroll
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {   
		// currentIndex is refreshed only here, so onTouchEvent sees the position from the last
		// scroll rather than from a fling's key step.
		currentIndex = this.getSelectedItemPosition();   
		if(currentIndex != previousIndex){   
			previousIndex = currentIndex;
		} 
		return super.onScroll(e1, e2, distanceX, distanceY); 
	}   
	
	private boolean canDrag = false;
	private boolean hasDrag = false;
	float totalX = 0;
	float firX = 0;
	float preX = 0;
	// Dragging further left on the last page notifies the listener once
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			totalX = 0;
			firX = event.getX();
			preX = event.getX();
		}
		// This runs for every event, so ACTION_DOWN adds zero. For example, a touch down at x=300
		// followed by a move to x=180 gives totalX = -120, which passes the -100 threshold.
		firX = event.getX();
		totalX += firX - preX;
		preX = firX;
		if(currentIndex == 3 && totalX < -100 && canDrag){
			if(!hasDrag){
				if(listener != null){
					listener.appsGalleryWillDisappear(this);
				}
				hasDrag = true;
			}
			
		}else{
			if(currentIndex == 3){
				if(event.getAction() == MotionEvent.ACTION_UP){
					canDrag = true;
				}
			}else{
				canDrag = false;
			}
			
		}
		return super.onTouchEvent(event);
	}
	public void setListener(AppsGalleryListener listener) {
		this.listener = listener;
	}
	
}
