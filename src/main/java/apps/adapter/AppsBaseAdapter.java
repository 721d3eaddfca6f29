/*
 * Array adapter base that keeps the context, the backing list and an optional parent view, and
 * gives each instance its own image loader. Subclasses build rows in getView, and resetHeight
 * calls it to measure every row and fix the parent list's or grid's height, so the whole list
 * shows inside a scrolling page.
 */
package apps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import apps.utility.AppsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppsBaseAdapter<T> extends ArrayAdapter<T> {
	protected AppsImageLoader imageLoader; // 图片加载对象
	protected Context context;
	protected List<T> dataSource;
	protected View parentView;
	
	protected int baseOptionSize = 2;

	/**
	 * Only setDataSourceViews changes this list: it replaces all entries with the caller's views,
	 * so later edits to the caller's list are not seen here.
	 */
	protected List<View> dataSourceViews = new ArrayList<View>();

	public AppsBaseAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.dataSource = objects;

		initLoader();
	}

	public AppsBaseAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.dataSource = objects;

		initLoader();
	}

	public AppsBaseAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects, View parentView) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.parentView = parentView;
		this.dataSource = objects;

		initLoader();
	}

	public void initLoader() {
		imageLoader = new AppsImageLoader();
	}
	
	/**
	 * Replaces the loader the constructor made, so call it before any image is requested.
	 */
	public void initLoader(int bufferCount){
		imageLoader = new AppsImageLoader(bufferCount);
	}

	public void setParentView(View view) {
		parentView = view;
	}

	/**
	 * resetListViewHeight
	 */
	public int resetHeight() {
		int totalHeight = 0;

		int count = getCount();

		for (int i = 0; i < count; i++) {
			// A null convertView makes getView build a fresh row each time. measure(0, 0) passes
			// UNSPECIFIED specs, so each row reports its natural height.
			View item = getView(i, null, (ViewGroup) parentView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}

		// 项目之间按 1px 间隔计算
		if (parentView instanceof ListView) {
			ViewGroup.LayoutParams params = parentView.getLayoutParams();
			// One pixel per gap between items: 3 items of 40px give 120 + 2 = 122. With no items
			// there is no gap, so the height is 0.
			params.height = totalHeight + Math.max(count - 1, 0);
			parentView.setLayoutParams(params);
		} else if (parentView instanceof GridView) {
			ViewGroup.LayoutParams params = parentView.getLayoutParams();
			params.height = totalHeight + Math.max(count - 1, 0);
			parentView.setLayoutParams(params);
		}

		// Returns the summed row heights only, without the gap pixels that were added to the
		// layout height.
		return totalHeight;
	}

	/**
	 * Sets the height to count times heightRate, truncated: 5 rows at 48.5 give 242. parentView
	 * must be a ListView, or the casts throw ClassCastException.
	 */
	public int resetHeight(double heightRate) {
		int count = getCount();

		for (int i = 0; i < count; i++) {
			View item = getView(i, null, (ListView) parentView);
			item.measure(0, 0);
		}

		ViewGroup.LayoutParams params = ((ListView) parentView)
				.getLayoutParams();
		params.height = (int) (count * heightRate);
		((ListView) parentView).setLayoutParams(params);

		return params.height;
	}

	public void setDataSourceViews(List<View> viewList) {
		dataSourceViews.clear();
		dataSourceViews.addAll(viewList);
	}

	/**
	 * 清空内存
	 */
	public void destroyBitmaps() {
		imageLoader.destroyBitmaps();
	}
}
