/*
 * Wraps Android's findViewById lookups so callers get a view already cast to its widget type and,
 * in the listener overloads, already wired to an OnClickListener. Each lookup comes in two forms:
 * the Context form casts the context to Activity and searches that Activity's content, and the
 * View form searches only the subtree under the given view. One shared instance is handed out by
 * defaultFactory, and the factory keeps no other state, so the methods can be called in any order.
 */
package apps.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AppsUIFactory {
	/**
	 * Shared instance, created on the first call to defaultFactory and kept in this static field
	 * afterwards.
	 */
	private static AppsUIFactory factory;

	/**
	 * Private so that defaultFactory is the only way to get an instance.
	 */
	private AppsUIFactory() {

	}

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static AppsUIFactory defaultFactory() {
		if (factory == null) {
			factory = new AppsUIFactory();
		}

		return factory;
	}

	// Button
	public Button findButtonById(Context context, int buttonId,
			OnClickListener onClickListener) {
		// The context must be an Activity, otherwise the cast throws ClassCastException; the id
		// must also name a Button in that Activity's layout, because a missing id yields null and
		// the next line then throws NullPointerException.
		Button button = (Button) ((Activity) context).findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}

	/**
	 * Same lookup without a listener; here a missing id simply returns null to the caller.
	 */
	public Button findButtonById(Context context, int buttonId) {
		Button button = (Button) ((Activity) context).findViewById(buttonId);
		return button;
	}

	public Button findButtonById(View view, int buttonId,
			OnClickListener onClickListener) {
		// Searches only the given view and its descendants, so the id must lie inside that
		// subtree, for example inside a row layout inflated for a list item.
		Button button = (Button) view.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}

	public Button findButtonById(View view, int buttonId) {
		Button button = (Button) view.findViewById(buttonId);
		return button;
	}

	// LinearLayout
	public LinearLayout findLinearLayoutById(Context context,
			int linearLayoutId) {
		// Returns null when no view has that id, while a view with that id but of a different
		// class makes the cast throw ClassCastException.
		LinearLayout layout = (LinearLayout) ((Activity) context)
				.findViewById(linearLayoutId);
		return layout;
	}

	public LinearLayout findLinearLayoutById(View view, int linearLayoutId) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(linearLayoutId);
		return layout;
	}

	public LinearLayout findLinearLayoutById(Context context,
			int linearLayoutId, OnClickListener onClickListener) {
		LinearLayout layout = (LinearLayout) ((Activity) context)
				.findViewById(linearLayoutId);
		// Setting a click listener on a layout also makes it clickable, so a tap anywhere in the
		// layout's area reaches the listener.
		layout.setOnClickListener(onClickListener);
		return layout;
	}

	public LinearLayout findLinearLayoutById(View view, int linearLayoutId,
			OnClickListener onClickListener) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(linearLayoutId);
		layout.setOnClickListener(onClickListener);
		return layout;
	}
	
	// RelativeLayout
	public RelativeLayout findRelativeLayoutById(Context context, int viewId) {
		RelativeLayout layout = (RelativeLayout) ((Activity) context)
				.findViewById(viewId);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(View view, int viewId) {
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(viewId);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context, int viewId,
			OnClickListener onClick) {
		RelativeLayout layout = (RelativeLayout) ((Activity) context)
				.findViewById(viewId);
		// The listener replaces any listener set earlier on the same view, since a View holds only
		// one OnClickListener.
		layout.setOnClickListener(onClick);
		return layout;
	}
	
	public RelativeLayout findRelativeLayoutById(View view, int viewId,
			OnClickListener onClick) {
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(viewId);
		layout.setOnClickListener(onClick);
		return layout;
	}

	// ImageView
	public ImageView findImageViewById(Context context, int imageViewId) {
		ImageView imageView = (ImageView) ((Activity) context)
				.findViewById(imageViewId);
		return imageView;
	}

	public ImageView findImageViewById(View view, int imageViewId) {
		ImageView imageView = (ImageView) view.findViewById(imageViewId);
		return imageView;
	}

	// ImageButton
	public ImageButton findImageButtonById(Context context, int imageButtonId,
			OnClickListener listener) {
		ImageButton imageView = (ImageButton) ((Activity) context)
				.findViewById(imageButtonId);
		imageView.setOnClickListener(listener);
		return imageView;
	}

	public ImageButton findImageButtonById(View view, int imageButtonId,
			OnClickListener listener) {
		ImageButton imageView = (ImageButton) view
				.findViewById(imageButtonId);
		imageView.setOnClickListener(listener);
		return imageView;
	}

	// TextView
	public TextView findTextViewById(Context context, int textViewId) {
		TextView textView = (TextView) ((Activity) context)
				.findViewById(textViewId);
		return textView;
	}

	public TextView findTextViewById(Context context, int textViewId,
			OnClickListener listener) {
		TextView textView = (TextView) ((Activity) context)
				.findViewById(textViewId);
		// Setting a listener makes the TextView clickable, which a plain TextView is not by
		// default.
		textView.setOnClickListener(listener);
		return textView;
	}

	public TextView findTextViewById(View view, int textViewId) {
		TextView textView = (TextView) view.findViewById(textViewId);
		return textView;
	}

	public TextView findTextViewById(View view, int textViewId,
			OnClickListener listener) {
		TextView textView = (TextView) view.findViewById(textViewId);
		textView.setOnClickListener(listener);
		return textView;
	}

	// EditText
	public EditText findEditTextById(Context context, int editTextId) {
		EditText editText = (EditText) ((Activity) context)
				.findViewById(editTextId);
		return editText;
	}

	public EditText findEditTextById(View view, int editTextId) {
		EditText editText = (EditText) view.findViewById(editTextId);
		return editText;
	}

	// ListView
	public ListView findListViewById(Context context, int listViewId) {
		ListView listView = (ListView) ((Activity) context)
				.findViewById(listViewId);
		return listView;
	}

	public ListView findListViewById(View view, int listViewId) {
		ListView listView = (ListView) view.findViewById(listViewId);
		return listView;
	}

	/**
	 * Untyped variants for any View subclass; the caller casts the result if it needs a specific
	 * type.
	 */
	public View findViewById(View view, int id) {
		View findView = view.findViewById(id);
		return findView;
	}

	public View findViewById(Context context, int id) {
		View findView = ((Activity) context).findViewById(id);
		return findView;
	}

	public View findViewById(View view, int id, OnClickListener listener) {
		View findView = view.findViewById(id);
		// Throws NullPointerException when the id is absent, like the typed listener overloads.
		findView.setOnClickListener(listener);
		return findView;
	}

	public View findViewById(Context context, int id, OnClickListener listener) {
		View findView = ((Activity) context).findViewById(id);
		findView.setOnClickListener(listener);
		return findView;
	}

	public WebView findWebViewById(Context context, int id) {
		// The WebView and ScrollView lookups follow the same Context-or-View pattern and, like the
		// other forms without a listener, return null for an id that is not found.
		WebView webView = (WebView) ((Activity) context).findViewById(id);
		return webView;
	}
	
	public WebView findWebViewById(View view, int id) {
		WebView webView = (WebView) view.findViewById(id);
		return webView;
	}
	
	public ScrollView findScrollViewById(Context context, int id) {
		ScrollView scrollView = (ScrollView) ((Activity) context).findViewById(id);
		return scrollView;
	}
	
	public ScrollView findScrollViewById(View view, int id) {
		ScrollView scrollView = (ScrollView) view.findViewById(id);
		return scrollView;
	}
	
}
