/*
 * Keeps one lazily made instance, whose showIKnowDialog builds an AlertDialog around a padded
 * TextView. The button wiring depends on type, and callBack is only called when a button is
 * pressed.
 */
package com.bribenex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The screens' notice and confirmation dialogs. Type 0 is a notice whose one button calls
 * selectNormal; type 1 a confirmation whose button calls selectYes and whose 取消 calls selectNo.
 */
public class ExceptionDialogUtil {

    private static ExceptionDialogUtil instance;

    public interface SelectCallBack {
        void selectYes();

        void selectNo();

        void selectNormal();
    }

    public static ExceptionDialogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionDialogUtil();
        }
        return instance;
    }

    public void showIKnowDialog(Activity activity, int type, final SelectCallBack callBack, String title,
                                boolean cancelable, int textSize, String message, String buttonText) {
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextSize(textSize);
        // The padding is 48 pixels on each side; setTextSize takes textSize in sp.
        text.setPadding(48, 48, 48, 48);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(text)
                .setCancelable(cancelable);
        // Any type other than 1, not only 0, gives the one-button notice.
        if (type == 1) {
            builder.setPositiveButton(buttonText, (dialog, which) -> callBack.selectYes());
            builder.setNegativeButton("取消", (dialog, which) -> callBack.selectNo());
        } else {
            builder.setPositiveButton(buttonText, (dialog, which) -> callBack.selectNormal());
        }
        builder.show();
    }
}
