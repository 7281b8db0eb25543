/*
 * A title-less dialog showing a ProgressHud, made through create; setText passes a message on to
 * the hud.
 */
package app.lesson;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.liulishuo.block.uicontrol.dialog.progress.ProgressHud;

/**
 * A title-less dialog showing a ProgressHud, with an optional message.
 */
public class LoadingDialog extends Dialog {

    private ProgressHud hud;

    private LoadingDialog(Context context) {
        super(context);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the two-argument constructor inflates the hud's layout.
        hud = new ProgressHud(context, null);
        setContentView(hud);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void setText(String text) {
        hud.setMessage(text);
    }
}
