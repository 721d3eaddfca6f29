package apps.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatia.shell.treadmill.R;

@RunWith(RobolectricTestRunner.class)
public class AppsViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void aTextToastHasNoImageGap() {
		AppsToast.toast(activity, 0, "Saved");
		View view = ShadowToast.getLatestToast().getView();
		TextView text = (TextView) view.findViewById(R.id.toast_text_view);
		assertEquals("Saved", text.getText().toString());
		assertEquals(0, ((LinearLayout.LayoutParams) text.getLayoutParams()).topMargin);
		assertEquals(0, view.findViewById(R.id.toast_image_view).getLayoutParams().height);
	}

	@Test
	public void aGalleryFlingMovesOneItem() {
		AppsGallery gallery = new AppsGallery(activity);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "1", "2", "3", "4", "5" }));
		activity.setContentView(gallery);
		settle();
		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0);
		MotionEvent to = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 10, 0);
		gallery.onFling(from, to, -5000, 0);
		settle();
		assertEquals(1, gallery.getSelectedItemPosition());
		gallery.onFling(to, from, 5000, 0);
		settle();
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	/** Lets the gallery's scroll run its course. */
	private static void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
