/*
 * Shows a fixed grid of half-hour times from 09:00 to 22:00, three buttons per row in nine rows,
 * and lets the user pick one. initView builds every button once and keeps them in buttons. Each
 * click handler walks that list to restore the unselected look, highlights its own button and
 * passes the button's text to the listener. Nothing is reported until a button is tapped.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

public class AppsTimePickerView extends LinearLayout {

    public interface AppsTimePickerViewListener {
        public void timePickerViewDidSelectedTime(AppsTimePickerView timePickerView, String time);
    }

    private Context context;
    private List<Button> buttons = new ArrayList<Button>();
    private AppsTimePickerViewListener listener;

    /**
     * Each inner array becomes one horizontal row; rows may differ in length since the inner loop
     * reads each row's own length.
     */
    private String[][] times = new String[][]{
            {"09:00", "09:30", "10:00"},
            {"10:30", "11:00", "11:30"},
            {"12:00", "12:30", "13:00"},
            {"13:30", "14:00", "14:30"},
            {"15:00", "15:30", "16:00"},
            {"16:30", "17:00", "17:30"},
            {"18:00", "18:30", "19:00"},
            {"19:30", "20:00", "20:30"},
            {"21:00", "21:30", "22:00"}
    };

    public AppsTimePickerView(Context context) {
        super(context);
        this.initView(context);
    }

    public AppsTimePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public AppsTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // Starts from an empty layout and button list, so buttons holds exactly the buttons of
        // this grid that the click handler resets.
        this.removeAllViews();
        buttons.clear();

        for (int i = 0; i < times.length; i++) {

            LinearLayout layout = new LinearLayout(context);

            for (int j = 0; j < times[i].length; j++) {

                String time = times[i][j];
                final Button button = new Button(context);
                button.setText(time);
                button.setTextSize(16);
                button.setTextColor(context.getResources().getColor(R.color.darkGray));
                button.setPadding(0, 0, 0, 0);
                button.setBackgroundResource(R.drawable.apps_base_white_bg_lightgray_border_shape);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // With weight 1 each button in a row gets an equal share of the row's spare width;
                // the fixed 35dp height replaces the MATCH_PARENT given above.
                p.weight = 1;
                p.height = AppsPxUtil.dip2px(context, 35);
                // Buttons after the first row or column are pulled up or left by one pixel, so the
                // borders of neighbouring buttons overlap instead of sitting side by side.
                if (i != 0)
                    p.topMargin = -1;
                if (j != 0)
                    p.leftMargin = -1;

                layout.addView(button, p);

                this.buttons.add(button);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets every button, the clicked one included, before highlighting the
                        // clicked one, which keeps a single selection.
                        for (int k = 0; k < buttons.size(); k++) {
                            Button b = buttons.get(k);
                            b.setTextColor(context.getResources().getColor(R.color.darkGray));
                            b.setBackgroundResource(R.drawable.apps_base_white_bg_lightgray_border_shape);
                        }
                        button.setTextColor(context.getResources().getColor(R.color.white));
                        button.setBackgroundResource(R.drawable.apps_base_blue_bg_lightgray_border_shape);

                        if (listener != null) {
                            // Reports the label, for example "13:30", not a row or column index.
                            listener.timePickerViewDidSelectedTime(AppsTimePickerView.this, button.getText().toString());
                        }
                    }
                });

            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            this.addView(layout, p);
        }

    }

    public void setListener(AppsTimePickerViewListener listener) {
        this.listener = listener;
    }

}
