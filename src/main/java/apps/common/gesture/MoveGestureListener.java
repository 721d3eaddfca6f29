package apps.common.gesture;

/**
 * Told by MoveGesture of each new value while dragging.
 */
public interface MoveGestureListener {
	void valueDidChanged(double value);
}
