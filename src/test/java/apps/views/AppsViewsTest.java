/*
 * Checks two view helpers under Robolectric: the app's toast layout when given text only, and the
 * base adapter's resizing of the grid it is bound to. Both tests read layout params back from the
 * views to see what the helpers set.
 */
package apps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;

import com.landatia.shell.treadmill.R;

@RunWith(RobolectricTestRunner.class)
public class AppsViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void aTextToastHasNoImageGap() {
		// With 0 as the second argument, the toast carries text only.
		AppsToast.toast(activity, 0, "Saved");
		View view = ShadowToast.getLatestToast().getView();
		TextView text = (TextView) view.findViewById(R.id.toast_text_view);
		assertEquals("Saved", text.getText().toString());
		// With no image, the text gets no top margin and the image view no height, so nothing pads
		// the text.
		assertEquals(0, ((LinearLayout.LayoutParams) text.getLayoutParams()).topMargin);
		assertEquals(0, view.findViewById(R.id.toast_image_view).getLayoutParams().height);
	}

	@Test
	public void aGridTakesItsItemsHeightAndCollapsesWhenEmpty() {
		GridView grid = new GridView(activity);
		// A new GridView has no layout params of its own; these give the test a height to read
		// back after each resetHeight.
		grid.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		AppsBaseAdapter<String> adapter = new AppsBaseAdapter<String>(activity, android.R.layout.simple_list_item_1,
				android.R.id.text1, new ArrayList<String>(Arrays.asList("a", "b")), grid);
		adapter.resetHeight();
		assertTrue(grid.getLayoutParams().height > 1);
		adapter.clear();
		adapter.resetHeight();
		// With no items, the height drops to 0.
		assertEquals(0, grid.getLayoutParams().height);
	}
}
