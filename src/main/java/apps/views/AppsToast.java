/*
 * Shows a custom toast centred on screen, built from the view_base_toast_mesage layout that holds
 * an image view and a text view. One overload shows both image and text; the two text-only ones
 * collapse the image to zero height and remove the text's top margin. Each posts a Handler
 * callback that cancels the toast after a fixed delay, 1000 ms or 500 ms.
 */
package apps.views;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calmerio.shell.ls.R;

public class AppsToast {

    /**
     * 创建 带图片和文字的 Toast，默认居中显示
     *
     * @param context   Activity的对象
     * @param duration  未使用，固定显示1000毫秒
     * @param msg       提示信息
     * @param drawable  图片id
     */
    public static void toast(final Activity context, int duration, String msg, int drawable) {
        // Used both as the value passed to setDuration and as the delay before the cancel.
        final int delayMillis = 1000;

        View view = context.getLayoutInflater().inflate(R.layout.view_base_toast_mesage, null);
        Toast toast = new Toast(context);

        ImageView toast_image_view=((ImageView)view.findViewById(R.id.toast_image_view));
        TextView toast_text_view=((TextView)view.findViewById(R.id.toast_text_view));
        toast_image_view.setBackgroundResource(drawable);
        toast_text_view.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(delayMillis);
        toast.setView(view);
        toast.show();

        // new Handler() binds to the calling thread's Looper, so these methods must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }

        }, delayMillis);

    }

    /**
     * 创建 带文字的 Toast，默认居中显示
     *
     */
    public static void toast(final Activity context, int duration, String msg) {
        final int delayMillis = 1000;

        View view = context.getLayoutInflater().inflate(R.layout.view_base_toast_mesage, null);
        Toast toast = new Toast(context);

        ImageView toast_image_view = ((ImageView) view.findViewById(R.id.toast_image_view));
        TextView toast_text_view = ((TextView) view.findViewById(R.id.toast_text_view));

        // Casting to LinearLayout.LayoutParams requires both views to sit directly in a
        // LinearLayout in that layout; otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
        // Zero height hides the image while keeping it in the layout, and clearing the text's top
        // margin leaves no gap above the message.
        p.height = 0;
        toast_image_view.setLayoutParams(p);

        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
        p1.topMargin = 0;
        toast_text_view.setLayoutParams(p1);

        toast_text_view.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(delayMillis);
        toast.setView(view);
        toast.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }

        }, delayMillis);
    }

    /**
     * 创建 带文字的 Toast，默认居中显示
     */
    public static void toast(final Activity context, String msg) {
        // Half the delay of the other overloads; used for setDuration and for the cancel delay.
        final int duration = 500;

        View view = context.getLayoutInflater().inflate(R.layout.view_base_toast_mesage, null);
        Toast toast = new Toast(context);
        ImageView toast_image_view = ((ImageView) view.findViewById(R.id.toast_image_view));
        TextView toast_text_view = ((TextView) view.findViewById(R.id.toast_text_view));

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
        p.height = 0;
        toast_image_view.setLayoutParams(p);

        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
        p1.topMargin = 0;
        toast_text_view.setLayoutParams(p1);

        toast_text_view.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }

        }, duration);
    }
    
}
