/*
 * Looks up views by id, either in an Activity's window (the Context is cast to Activity) or under
 * a given View. Each method makes one findViewById call, casts the result to the named widget type
 * where there is one, and may attach one click or touch listener before returning it. A single
 * lazily created instance is handed out by defaultFactory, and the lookups keep no state between
 * calls.
 */
package apps.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 控件初始化工厂
 * 所有控件运用初始化类的来初始化，并可同时绑定监听
 *
 */
public class AppsUIFactory {
	
	/**
	 * Shared instance, created by the first defaultFactory call. The class has no other fields, so
	 * the instance only serves as a handle for the lookup methods.
	 */
	private static AppsUIFactory factory;
	
	private AppsUIFactory(){}
	
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AppsUIFactory defaultFactory(){
		if(factory == null){
			factory = new AppsUIFactory();
		}
		
		return factory;
	}
	
	/**
	 * context must be an Activity whose content holds the id, or the cast throws
	 * ClassCastException. A missing id gives null, and the listener call then throws
	 * NullPointerException. A view of another type fails the Button cast.
	 */
	public Button findButtonById(Context context, int id, OnClickListener listener){
		Button btn = (Button) ((Activity)context).findViewById(id);
		btn.setOnClickListener(listener);
		return btn;
	}
	
	/**
	 * Same lookup as the click variant, but binds an OnTouchListener. When onTouch returns true it
	 * consumes the event, and the button's own click handling never sees it.
	 */
	public Button findButtonById(Context context, int id, OnTouchListener listener){
		Button btn = (Button) ((Activity)context).findViewById(id);
		btn.setOnTouchListener(listener);
		return btn;
	}
	
	/**
	 * Lookup only. Unlike the listener overloads, a missing id returns null here instead of
	 * throwing, so callers must check the result.
	 */
	public Button findButtonById(Context context, int id){
		Button btn = (Button) ((Activity)context).findViewById(id);
		return btn;
	}
	
	
	/**
	 * Searches v and its descendants rather than the Activity window. This works for inflated
	 * hierarchies such as list rows or dialog content, even before they are attached.
	 */
	public Button findButtonById(View v, int id, OnClickListener listener){
		Button btn = (Button) v.findViewById(id);
		btn.setOnClickListener(listener);
		return btn;
	}
	
	public Button findButtonById(View v, int id, OnTouchListener listener){
		Button btn = (Button) v.findViewById(id);
		btn.setOnTouchListener(listener);
		return btn;
	}
	
	public Button findButtonById(View v, int id){
		Button btn = (Button) v.findViewById(id);
		return btn;
	}
	
	
	/**
	 * The layout overloads repeat the button pattern. The cast checks only the runtime class, so
	 * an id that points to a RelativeLayout throws ClassCastException here.
	 */
	public LinearLayout findLinearLayoutById(Context context, int id){
		LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(id);
		return layout;
	}
	
	public LinearLayout findLinearLayoutById(View v, int id){
		LinearLayout layout = (LinearLayout) v.findViewById(id);
		return layout;
	}
	
	/**
	 * setOnClickListener also marks the layout clickable, so a layout that was not clickable
	 * starts consuming taps, even when listener is null.
	 */
	public LinearLayout findLinearLayoutById(Context context, int id, OnClickListener listener){
		LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(id);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public LinearLayout findLinearLayoutById(Context context, int id, OnTouchListener listener){
		LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(id);
		layout.setOnTouchListener(listener);
		return layout;
	}
	
	public LinearLayout findLinearLayoutById(View v, int id, OnClickListener listener){
		LinearLayout layout = (LinearLayout) v.findViewById(id);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public LinearLayout findLinearLayoutById(View v, int id, OnTouchListener listener){
		LinearLayout layout = (LinearLayout) v.findViewById(id);
		layout.setOnTouchListener(listener);
		return layout;
	}
	
	/**
	 * Same lookup as the LinearLayout version. An id that points to a LinearLayout fails this
	 * cast.
	 */
	public RelativeLayout findRelativeLayoutById(Context context, int id){
		RelativeLayout layout = (RelativeLayout) ((Activity)context).findViewById(id);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(View v, int id){
		RelativeLayout layout = (RelativeLayout) v.findViewById(id);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context, int id, OnClickListener listener){
		RelativeLayout layout = (RelativeLayout) ((Activity)context).findViewById(id);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context, int id, OnTouchListener listener){
		RelativeLayout layout = (RelativeLayout) ((Activity)context).findViewById(id);
		layout.setOnTouchListener(listener);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(View v, int id, OnClickListener listener){
		RelativeLayout layout = (RelativeLayout) v.findViewById(id);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(View v, int id, OnTouchListener listener){
		RelativeLayout layout = (RelativeLayout) v.findViewById(id);
		layout.setOnTouchListener(listener);
		return layout;
	}
	
	
	/**
	 * There are no listener overloads for ImageView. Listeners must be set on the returned view
	 * directly.
	 */
	public ImageView findImageViewById(Context context, int id){
		ImageView iv = (ImageView) ((Activity)context).findViewById(id);
		return iv;
	}
	
	public ImageView findImageViewById(View v, int id){
		ImageView iv = (ImageView) v.findViewById(id);
		return iv;
	}
	
	
	/**
	 * ImageButton extends ImageView, so the same id also works with findImageViewById, which
	 * returns it without binding a listener.
	 */
	public ImageButton findImageButtonById(Context context, int id, OnClickListener listener){
		ImageButton ib = (ImageButton) ((Activity)context).findViewById(id);
		ib.setOnClickListener(listener);
		return ib;
	}
	
	public ImageButton findImageButtonById(Context context, int id, OnTouchListener listener){
		ImageButton ib = (ImageButton) ((Activity)context).findViewById(id);
		ib.setOnTouchListener(listener);
		return ib;
	}
	
	public ImageButton findImageButtonById(View v, int id, OnClickListener listener){
		ImageButton ib = (ImageButton) v.findViewById(id);
		ib.setOnClickListener(listener);
		return ib;
	}
	
	
	public ImageButton findImageButtonById(View v, int id, OnTouchListener listener){
		ImageButton ib = (ImageButton) v.findViewById(id);
		ib.setOnTouchListener(listener);
		return ib;
	}
	
	
	/**
	 * The TextView cast also succeeds for Button and EditText, which are both TextView subclasses.
	 * A button id returns a usable TextView here.
	 */
	public TextView findTextViewById(Context context, int id){
		TextView tv = (TextView) ((Activity)context).findViewById(id);
		return tv;
	}
	
	public TextView findTextViewById(Context context, int id, OnClickListener listener){
		TextView tv = (TextView) ((Activity)context).findViewById(id);
		tv.setOnClickListener(listener);
		return tv;
	}
	
	public TextView findTextViewById(Context context, int id, OnTouchListener listener){
		TextView tv = (TextView) ((Activity)context).findViewById(id);
		tv.setOnTouchListener(listener);
		return tv;
	}
	
	/**
	 * Unlike the Context-based TextView lookups, the View-based one has no listener overloads.
	 */
	public TextView findTextViewById(View v, int id){
		TextView tv = (TextView) v.findViewById(id);
		return tv;
	}
	
	/**
	 * EditText is a TextView subclass, so an EditText id also works with findTextViewById, but a
	 * plain TextView id fails here.
	 */
	public EditText findEditTextById(Context context, int id){
		EditText et = (EditText) ((Activity)context).findViewById(id);
		return et;
	}
	
	public EditText findEditTextById(View v, int id){
		EditText et = (EditText) v.findViewById(id);
		return et;
	}
	
	/**
	 * Lookup only. An adapter and item listeners are left to the caller.
	 */
	public ListView findListViewById(Context context, int id){
		ListView lv = (ListView) ((Activity)context).findViewById(id);
		return lv;
	}
	
	public ListView findListViewById(View v, int id){
		ListView lv = (ListView) v.findViewById(id);
		return lv;
	}
	
	/**
	 * Only a missing id (null) needs handling by the caller.
	 */
	public View findViewById(View v, int id){
		// v must not be null. A null v throws NullPointerException before any lookup.
		View view = v.findViewById(id);
		return view;
	}
	
	/**
	 * context is still cast to Activity, so an application Context throws ClassCastException
	 * rather than returning null.
	 */
	public View findViewById(Context context, int id){
		View view = ((Activity)context).findViewById(id);
		return view;
	}
	
	/**
	 * Returns the plain View type, so no type cast can fail. A missing id still throws
	 * NullPointerException at the listener call.
	 */
	public View findViewById(View v, int id, OnClickListener listener){
		View view = v.findViewById(id);
		view.setOnClickListener(listener);
		return view;
	}
	
	/**
	 * When onTouch returns true, the view's own click listener is never triggered by that touch.
	 */
	public View findViewById(View v, int id, OnTouchListener listener){
		View view = v.findViewById(id);
		view.setOnTouchListener(listener);
		return view;
	}
	
	public View findViewById(Context context, int id, OnClickListener listener){
		View view = ((Activity)context).findViewById(id);
		view.setOnClickListener(listener);
		return view;
	}
	
	/**
	 * Combines the Activity cast with the touch binding. Both ClassCastException for a
	 * non-Activity context and NullPointerException for a missing id apply.
	 */
	public View findViewById(Context context, int id, OnTouchListener listener){
		View view = ((Activity)context).findViewById(id);
		view.setOnTouchListener(listener);
		return view;
	}
	
	/**
	 * Lookup only. WebView settings and clients are configured by the caller on the returned view.
	 */
	public WebView findWebViewById(Context context, int id){
		WebView view = (WebView) ((Activity)context).findViewById(id);
		return view;
	}
	
	public WebView findWebViewById(View v, int id){
		WebView view = (WebView) v.findViewById(id);
		return view;
	}
	
	
	/**
	 * Lookup only. An id that belongs to a HorizontalScrollView fails this cast, because that
	 * class does not extend ScrollView.
	 */
	public ScrollView findScrollViewById(Context context, int id){
		ScrollView view = (ScrollView) ((Activity)context).findViewById(id);
		return view;
	}
	
	public ScrollView findScrollViewById(View v, int id){
		ScrollView view = (ScrollView) v.findViewById(id);
		return view;
	}
	
}
