/*
 * Stacks an AsyncImageView over a centred spinner and runs image loads through many
 * startLoadImage-style overloads. Each overload shows the spinner for a non-empty URL and builds a
 * Handler on the calling thread. It points the image view's load listener at that Handler, tags
 * the view with the list position and gives setPath a LoadMethod that fetches the bitmap through
 * AppsImageLoader, optionally rounding or thumbnailing it. Messages reaching the Handler hide the
 * spinner and, in callback overloads, pass the message's bitmap (null after a failure) to
 * ImageCallback.imageLoaded. Because imageView and progressBar are shared by every load, a new
 * load replaces the previous listener, tag and default drawable. A broadcast receiver, registered
 * and unregistered by the caller, makes the image view reload.
 */
package apps.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageFactory;
import apps.utility.AppsImageLoader;
import apps.utility.AppsImageLoader.ImageCallback;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

import com.angel.devil.image.LoadMethod;
import com.angel.devil.view.AsyncImageView;
import com.angel.devil.view.AsyncImageView.OnImageViewLoadListener;

/**
 * All three constructors route through initView, which must run before any load method touches
 * progressBar or imageView; those fields are null until then.
 */
public class AppsCacheImageView extends RelativeLayout {
	/**
	 * Kept from construction because the load methods use it to fetch drawables and bitmaps, and
	 * the receiver methods register and unregister against this same context.
	 */
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Public so callers can reach the async view directly. Every load method writes its tag, and
	 * setImageViewBackgroundDrawable reads that tag as a marker.
	 */
	public AsyncImageView imageView;
	public int ImageHeigth = 0;
	public int Imagewidth = 0;
	private AppsImageLoader imageLoader = new AppsImageLoader();
		  
	public AppsCacheImageView(Context context) {
		super(context);
		initView(context);
	}
	
	public AppsCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Builds the two children in order: first a full-size LinearLayout that centres an
	 * indeterminate spinner, then the AsyncImageView, also full size. RelativeLayout draws later
	 * children on top, so the image view covers the spinner, and the spinner stays visible only
	 * through the image view's transparent background.
	 */
	private void initView(Context context) {
		this.context = context;

		LinearLayout progressBarLinearLayout = new LinearLayout(this.context);
		LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(progressBarLinearLayout, params2);
		// The colour has zero alpha, so the container paints nothing behind its children.
		setBackgroundColor(Color.parseColor("#00ffffff"));
		progressBarLinearLayout.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(this.context);
		progressBar.setScrollBarStyle(android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				AppsPxUtil.dip2px(this.context, 20.0f), AppsPxUtil.dip2px(this.context, 20.0f));
		progressBarLinearLayout.addView(progressBar, params3);
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable(AppsImageFactory.getInstance()
				.getDrawable(context, R.anim.pull_to_refresh_update_loading_progressbar_anim));
		// Starts hidden. It becomes visible only through stopLoading(false), which each load
		// method calls when its URL is not empty.
		progressBar.setVisibility(GONE);

		this.imageView = new AsyncImageView(this.context);
		// Transparent for the same reason as the container: the spinner underneath must show while
		// the image view has nothing to draw.
		imageView.setBackgroundColor(Color.parseColor("#00ffffff"));
		LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(imageView, params1);
		
		progressBarLinearLayout.setBackgroundColor(0);
	}
	
	/**
	 * Only the load methods set a tag, so a non-null tag means setPath has been used on this view,
	 * and the async view's cache is cleared before the background is replaced. The spinner is
	 * hidden because no load is awaited any more.
	 */
	public void setImageViewBackgroundDrawable(Drawable drawable) {
		if(imageView.getTag() != null) {
			imageView.clearCache();
		}
		imageView.setBackgroundDrawable(drawable);
		stopLoading(true);
	}
	
	/**
	 * Sets a bitmap directly, without setPath, and hides any spinner left over from an earlier
	 * load.
	 */
	public void setImageViewBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		stopLoading(true);
	}
	
	/**
	 * Basic load with no callback and no rounding. Completion is reported twice over: load posts
	 * the fetched bitmap itself, and the listener posts on end or failure. Each message only hides
	 * the spinner, so repeated messages leave it hidden.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal){
		// For an empty URL the spinner stays hidden, yet setPath below is still called with that
		// URL.
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		// new Handler() binds to the Looper of the thread that called this method, so messages
		// posted from load or from the listener are handled on that thread, where the views may be
		// changed.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		// Setting the listener replaces any listener installed by an earlier load on this view.
		// Only the last started load's Handler is reached through the listener.
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				// sendMessage only queues the message, so stopLoading runs later on the Handler's
				// thread, not inside this listener call.
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				// The failure message carries no obj, so a Handler that reads msg.obj gets null
				// for a failed load.
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		// Stores the list position. setImageViewBackgroundDrawable treats any non-null tag as
		// proof that setPath was used before.
		imageView.setTag(new Integer(position));
		// The LoadMethod ignores its filePath argument and always loads the captured imageUrl.
		// imageUrl is passed both as the path and as the last argument.
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				// The bitmap is posted before it is returned, so the Handler hears of the load
				// even if the listener is never invoked.
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl);
				msg.obj = bitmap;
				handler.sendMessage(msg);
				return bitmap;
			}}, imageUrl);
	}
	
	/**
	 * Callback variant: the Handler passes msg.obj (the bitmap, or null after a failure) and
	 * imageUrl to callback.imageLoaded, then hides the spinner. Here load posts nothing itself, so
	 * the callback runs only for messages from the listener. callback must not be null, because it
	 * is called without a check.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl);
				return bitmap;
			}}, imageUrl);
	}
	
	/**
	 * Callback variant with optional rounding inside load. When round is true, load rounds the
	 * fetched bitmap, recycles the original, then both posts and returns the rounded one, so the
	 * callback and the view receive the same object. When round is false, the fetched bitmap
	 * passes through unchanged.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final boolean round){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl);
				Bitmap output = bitmap;
				if (round) {
					// Recycling the source right after this call assumes getRoundedCornerBitmap
					// returns a separate bitmap. The null check covers a failed fetch, in which
					// case output is whatever the rounding call returns for null.
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * No callback: optionSize goes to the loader and round selects the default rounding. The
	 * Handler only hides the spinner, so the posted bitmap is never read.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, int optionSize, final boolean round){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				// optionSize is forwarded unchanged as the loader's third argument.
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, optionSize);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}

	/**
	 * Like the basic overload, but optionSize is passed to the loader. load posts the raw bitmap
	 * and returns it unchanged.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, int optionSize){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, optionSize);
				msg.obj = bitmap;
				handler.sendMessage(msg);
				return bitmap;
			}}, imageUrl);
	}
	
	/**
	 * Adds a corner value that goes straight to getRoundedCornerBitmap when round is true. With
	 * round false, corner has no effect and the raw bitmap is posted and returned.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, int optionSize, final boolean round, final int corner){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, optionSize);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, corner);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Rounds using the fetched bitmap's own width instead of a fixed value, and forwards
	 * saveToLocal to the loader.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, boolean round) {
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal);
				Bitmap output = bitmap;
				if (round) {
					// The third argument is half the bitmap width, using integer division: a
					// 120-pixel-wide bitmap gives 60 and a 75-pixel one gives 37. A null bitmap
					// gives 0, so getWidth is never called on null.
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, bitmap != null ? bitmap.getWidth()/2 : 0);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Rounding depends on roundWidth, not on a boolean. Any value above 0 rounds with that float
	 * and then recycles the source. 0 or a negative value leaves the fetched bitmap untouched, so
	 * 8.0f rounds and 0f does not.
	 */
	public void startLoadImageByRoundWidth(String imageUrl, int position, boolean saveToLocal, final float roundWidth) {
		if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal);
				Bitmap output = bitmap;
				if (roundWidth > 0) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, roundWidth);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Callback form of the roundWidth load. This Handler checks callback for null, so passing null
	 * still hides the spinner when a message arrives.
	 */
	public void startLoadImageByRoundWidth(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final float roundWidth) {
		if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if(callback != null) {
					callback.imageLoaded(obj, imageUrl);
				}
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal);
				Bitmap output = bitmap;
				if (roundWidth > 0) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, roundWidth);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Same flow as the previous overload, but memberId is forwarded to the loader together with
	 * saveToLocal.
	 */
	public void startLoadImageByRoundWidth(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final float roundWidth, final String memberId) {
		if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if(callback != null) {
					callback.imageLoaded(obj, imageUrl);
				}
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				// The four-argument loader call carries memberId, and it is the only input here
				// besides the URL and saveToLocal.
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, memberId);
				Bitmap output = bitmap;
				if (roundWidth > 0) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, roundWidth);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Also installs the drawable looked up from defaultDrawableId. This happens after the Handler
	 * is built but before the listener and path are set, so it is on the image view when setPath
	 * is called.
	 */
	public void startLoadImageByRoundWidth(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, final ImageCallback callback, final float roundWidth, final String memberId) {
		if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if(callback != null) {
					callback.imageLoaded(obj, imageUrl);
				}
				stopLoading(true);
			}
		};
		// Runs even when the URL is empty and the spinner stays hidden.
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, memberId);
				Bitmap output = bitmap;
				if (roundWidth > 0) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, roundWidth);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Callback variant keyed on optionSize. load posts and returns the unmodified bitmap, and the
	 * listener posts again on end or failure. callback must be non-null, because the Handler calls
	 * it without a check.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final int optionSize){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, optionSize);
				msg.obj = bitmap;
				handler.sendMessage(msg);
				return bitmap;
			}}, imageUrl);
	}
	
	/**
	 * Thumbnail load: size is passed to AppsImageLoader.loadThumbnailBitmap. When size is
	 * non-null, the result is then cut to exactly size[0] by size[1] pixels and the source is
	 * recycled, so size must hold at least two entries. With size null the loader's bitmap is used
	 * as is.
	 */
	public void startLoadThumbnailImage(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final int optionSize, final int[] size){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadThumbnailBitmap(context, imageUrl, saveToLocal, size);
				Bitmap output = bitmap;
				if (size != null) {
					// extractThumbnail scales the source to cover the target and crops the centre:
					// a 400 by 300 source with size {100, 100} is scaled to about 133 by 100 and
					// trimmed to a 100 by 100 middle square.
					output = ThumbnailUtils.extractThumbnail(bitmap, size[0], size[1]);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Combines callback, optionSize and default rounding. saveToLocal and optionSize both reach
	 * the loader, and callback must be non-null.
	 */
	public void startLoadImage(String imageUrl, int position, boolean saveToLocal, final ImageCallback callback, final int optionSize, final boolean round){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, optionSize);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Same as the previous overload, except that the default drawable from defaultDrawableId is
	 * installed on the image view first.
	 */
	public void startLoadImage(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, final ImageCallback callback, final int optionSize, final boolean round){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				callback.imageLoaded(obj, imageUrl);
				stopLoading(true);
			}
		};
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, optionSize);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Adds autoScaleOption as the last loader argument and checks callback for null. Unlike the
	 * overload above it, this one therefore accepts a null callback.
	 */
	public void startLoadImage(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, final ImageCallback callback, final int optionSize, final boolean round, final boolean autoScaleOption){
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if(callback != null) {
					callback.imageLoaded(obj, imageUrl);
				}
				stopLoading(true);
			}
		};
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				// Five-argument loader call: saveToLocal, optionSize and autoScaleOption are all
				// passed through unchanged.
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, optionSize, autoScaleOption);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}

	/**
	 * Default drawable plus a plain load through the saveToLocal loader. The Handler only hides
	 * the spinner.
	 */
	public void startLoadImage(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal) {
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		// The default drawable is set even when the URL is empty and the spinner stays hidden.
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal);
				msg.obj = bitmap;
				handler.sendMessage(msg);
				return bitmap;
			}}, imageUrl);
	}
	
	/**
	 * Like the overload above, but memberId is forwarded to the loader. The posted bitmap is not
	 * read, because the Handler only hides the spinner.
	 */
	public void startLoadImageByMemberId(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, final String memberId) {
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, memberId);
				msg.obj = bitmap;
				handler.sendMessage(msg);
				return bitmap;
			}}, imageUrl);
	}

	/**
	 * Default drawable with width-based rounding: the rounding value is half the fetched width, or
	 * 0 if the fetch returned null, as in the earlier width-based overload.
	 */
	public void startLoadImage(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, final boolean round) {
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap, bitmap != null ? bitmap.getWidth()/2 : 0);
					if (bitmap != null) {
						bitmap.recycle();
					}
					msg.obj = output;
					handler.sendMessage(msg);
				} else {
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Default drawable, optionSize and default rounding. Here load posts a single message after
	 * the branch, carrying the rounded or raw bitmap that it also returns, so both cases share one
	 * send.
	 */
	public void startLoadImage(String imageUrl, int position, int defaultDrawableId, boolean saveToLocal, int optionSize, final boolean round) {
		if(AppsCommonUtil.stringIsEmpty(imageUrl)) {
			stopLoading(true);
		} else {
			stopLoading(false);
		}
		
		imageView.setDefaultImageDrawable(AppsImageFactory.getInstance().getDrawable(context, defaultDrawableId));
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopLoading(true);
			}
		};
		imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted(AsyncImageView view) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView view, Bitmap bitmap) {
				Message msg = new Message();
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView view, Throwable throwable) {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		});
		imageView.setTag(new Integer(position));
		imageView.setPath(imageUrl, new LoadMethod() {
			@Override
			public Bitmap load(String filePath) {
				Message msg = new Message();
				Bitmap bitmap = AppsImageLoader.loadBitmap(context, imageUrl, saveToLocal, optionSize);
				Bitmap output = bitmap;
				if (round) {
					output = AppsImageFactory.getRoundedCornerBitmap(context, bitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				msg.obj = output;
				handler.sendMessage(msg);
				return output;
			}}, imageUrl);
	}
	
	/**
	 * Resizes imageView's layout params so the bitmap keeps its aspect ratio and covers the whole
	 * viewSize box: one side matches the box and the other overflows it. For a 200 by 100 box
	 * (ratio 2.0) and a 300 by 300 bitmap (ratio 1.0), the box is relatively wider, so width
	 * becomes 200 and height 200 / 1.0 = 200. bitmap must be non-null and viewSize must hold
	 * width, then height.
	 */
	public void fitSize(Bitmap bitmap, int[] viewSize){
		int w = viewSize[0];
		int h = viewSize[1];
		// Float division: a zero height gives an infinite ratio rather than an exception.
		float scale = w*1.0f/(h*1.0f);
		
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		float bScale = bW*1.0f/(bH*1.0f);
		if(scale > bScale){
			bW = w;
			bH = (int)(bW/bScale);
		}else{
			bH = h;
			// The int cast truncates, so a computed 133.3 becomes 133.
			bW = (int)(bH*bScale);
		}
		
		AppsLog.e("== bitmap1 ==", w+"= "+h+" = "+scale);
		AppsLog.e("== bitmap2 ==", bW+"= "+bH+" = "+bScale + " - "+imageView.getWidth()+" | "+imageView.getHeight());
		
		// Inside this class, LayoutParams means RelativeLayout.LayoutParams. The cast holds
		// because initView added imageView with those params, and the fixed sizes replace
		// FILL_PARENT.
		LayoutParams p2 = (LayoutParams) imageView.getLayoutParams();  
		p2.width = bW;
	    p2.height = bH;
	    imageView.setLayoutParams(p2);
	} 
	
	/**
	 * The single switch for the spinner: true hides it (GONE, so it takes no layout space) and
	 * false shows it. Each load method calls it first with false for a non-empty URL, and later
	 * with true from its Handler.
	 */
	public void stopLoading(boolean stop) {
		progressBar.setVisibility(stop ? GONE : VISIBLE);
	}
	
	public void recyleSelf() {
	}

	/**
	 * Acts only on the RECEIVE_RELOAD_IMAGE_NOTIFICATION action: the image view reloads and both
	 * it and this layout are invalidated so they redraw. Nothing reaches it until
	 * registerImageBoradcastReceiver(true) has been called.
	 */
	private BroadcastReceiver imageBroadcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("RECEIVE_RELOAD_IMAGE_NOTIFICATION")) {
				imageView.reload();
				imageView.invalidate();
				invalidate();
				AppsLog.e("====RECEIVE_RELOAD_IMAGE_NOTIFICATION====", "RECEIVE_RELOAD_IMAGE_NOTIFICATION");
			}
		}
	};
	
	/**
	 * Registers or unregisters the reload receiver on the stored context, so calls should come in
	 * pairs. On Android, unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is caught and printed here, as is any registration error.
	 * Unregister before the context is destroyed so the receiver does not outlive it.
	 */
	public void registerImageBoradcastReceiver(boolean register) {
		try{
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_RELOAD_IMAGE_NOTIFICATION");
				// No handler argument is given, so onReceive runs on the main thread of the
				// context's process, where the view calls in the receiver belong.
				context.registerReceiver(imageBroadcaseReceiver, myIntentFilter);
			} else {
				context.unregisterReceiver(imageBroadcaseReceiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
