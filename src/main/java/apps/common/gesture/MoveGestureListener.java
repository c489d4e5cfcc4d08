/*
 * Callbacks MoveGesture uses to report a single tap or long press on its view.
 */
package apps.common.gesture;

import android.view.View;

public interface MoveGestureListener {
	
	public void gestureDidClick(View view);
	
	public void gestureDidLongPressed(View view);
	
}
