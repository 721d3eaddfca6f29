package apps.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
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
}
