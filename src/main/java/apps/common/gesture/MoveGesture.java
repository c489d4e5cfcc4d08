/*
 * Adapts GestureDetector callbacks to a MoveGestureListener. Single taps and long presses are
 * forwarded together with the view given to setView, while the other gestures are consumed without
 * action.
 */
package apps.common.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import apps.utility.AppsLog;

public class MoveGesture extends GestureDetector.SimpleOnGestureListener{

	private MoveGestureListener delegate;
	private View view;
	/**
	 * Affects only what onScroll returns. Taps, long presses and flings ignore it.
	 */
	private boolean isEnabled = true;
	
	public MoveGesture() {
		super();
	}
	
	public MoveGesture(MoveGestureListener delegate) {
		this.delegate = delegate;
	}
	
	public void setView(View v) {
		this.view = v;
	}


	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		if (delegate != null) {
			// The view is null if setView was never called, and it is passed on as is.
			delegate.gestureDidClick(view);
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (delegate != null) {
			delegate.gestureDidLongPressed(view);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		//return true 事件被消费 
		
		return isEnabled;
	}
	
	// DOWN
	@Override
	public boolean onDown(MotionEvent e) {
		AppsLog.e("----down---", e.getY() + " |");
		// Returning true from onDown is needed for GestureDetector to keep delivering the later
		// events of the same gesture, including taps and scrolls.
		return true;
	}
	
	// 双击时候调用
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}


}
