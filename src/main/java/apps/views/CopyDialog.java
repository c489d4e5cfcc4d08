/*
 * Dialog that offers one button to copy a fixed string to the clipboard. Builder keeps the context
 * and the string. create inflates copy_dialog into a CopyDialog with the mystyle theme and wires
 * copyButton. A tap writes the string as plain text, closes the dialog and, if the clipboard then
 * holds a clip, shows the string in a long toast.
 */
package apps.views;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.calmerio.shell.ls.R;

public class CopyDialog extends Dialog {
    public CopyDialog(Context context) {
        super(context);
    }

    public CopyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        Context context;
        /**
         * Text the button copies, set only through the two-argument constructor.
         */
        String content;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String content) {
            this.context = context;
            this.content = content;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CopyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CopyDialog dialog = new CopyDialog(context,R.style.mystyle);

            View layout = inflater.inflate(R.layout.copy_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            Button button = (Button) layout.findViewById(R.id.copyButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same string is used as the clip's label and as its text.
                    ClipboardManager clipboardManager= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将内容写入剪贴板
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(content, content));
                    // Dismissed before the check, so the dialog closes whether or not the toast
                    // appears.
                    dialog.dismiss();
                    if(clipboardManager.hasPrimaryClip()){
                        // The toast shows the copied text itself, not a fixed message.
                        Toast.makeText(context,content,Toast.LENGTH_LONG).show();
                    }
                }
            });
            return dialog;
        }
    }
}
