/*
 * ListView whose three constructors each set the fading edge length to 0, so no shading is drawn
 * at its scrolled edges.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AppsListView extends ListView {

	public AppsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFadingEdgeLength(0);
	}

	public AppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}

	public AppsListView(Context context) {
		super(context);
		this.setFadingEdgeLength(0);
	}

}
