/*
 * Builds and shows a small modal dialog in code, with a spinner followed by a message. Callers
 * keep the returned instance and must call dismiss on it themselves.
 */
package com.ralvinor.capitalmovie.ProgressHUD;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    // muestra un spinner con el mensaje
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressHUD dialog = new ProgressHUD(context);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A LinearLayout is horizontal by default, so the spinner sits to the left of the text.
        LinearLayout layout = new LinearLayout(context);
        // The padding is in raw pixels, not dp, so its visible size changes with screen density.
        layout.setPadding(32, 32, 32, 32);
        ProgressBar spinner = new ProgressBar(context);
        layout.addView(spinner);
        TextView texto = new TextView(context);
        texto.setText(message);
        layout.addView(texto);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
