/*
 * Builds a confirmation AlertDialog from a custom layout and the stored texts. The constructor
 * only stores values. show() inflates the layout, fills the title, description and both button
 * text views, and displays the dialog. It then passes the two button views and the caller's
 * position to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melledex.Views.AATextView;

import com.ellatro.indown.R;

public class ConfirmDialog  {

    public ConfirmListener listener;
    public String title,description,positiveText,negativeText;
    public int position;
    public Context context;

    public AlertDialog dialog;
    public AATextView positiveView,negativeView,titleView,descriptionView;
    /**
     * Read in show(), so changing it after construction but before show() still takes effect.
     */
    public boolean cancelable = true;
    public Activity activity;
    public interface ConfirmListener{
        public void onConfirm(View positive,View negative,int position);
    }

    public ConfirmDialog(ConfirmListener listener,
                         Context context, Activity activity,
                         String title, String description,
                         String  positiveText, String negativeText,
                         int position){
        this.listener = listener;
        this.context = context;
        this.activity = activity;
        this.title= title;
        this.description = description;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.position = position;
    }

    public void show(){
        try {
            final AlertDialog.Builder builder = new   AlertDialog.Builder(context );

            builder.setCancelable(cancelable);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflating with a null parent ignores the root layout params in the XML, so the
            // dialog's own sizing applies.
            final View dialogView = inflater.inflate(R.layout.alert_dialog_confirm_util_util, null);
            positiveView = dialogView.findViewById(R.id.tv_dialog_positive);
            negativeView =  dialogView.findViewById(R.id.tv_dialog_negative);

            titleView =  dialogView.findViewById(R.id.tv_dialog_title);
            descriptionView =  dialogView.findViewById(R.id.
                    tv_dialog_description);
            titleView.setText(title);
            descriptionView.setText(description);
            negativeView.setText(negativeText);
            positiveView.setText(positiveText);
            builder.setView(dialogView);

            // dialog is assigned before onConfirm runs, so code that holds this object can dismiss
            // the dialog from inside the listener.
            dialog = builder.create();
            dialog.show();

                // The listener wires up the button views after the dialog is shown
                listener.onConfirm(positiveView,negativeView,position);

        } catch (Exception e) {
            // Any exception from inflating, showing or the listener is only printed. If it happens
            // before onConfirm, the listener is never called.
            e.printStackTrace();
        }

    }
}
