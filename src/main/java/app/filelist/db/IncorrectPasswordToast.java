/*
 * A Runnable that shows a short toast with the incorrect-password text from resources. The text is
 * white, in the custom toast_layout view inflated from the wrapped activity.
 */
package app.filelist.db;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.compress_pdf.R;

public class IncorrectPasswordToast implements Runnable {

    public final ActivityWrapper activityHolder;

    public IncorrectPasswordToast(ActivityWrapper activity) {
        activityHolder = activity;
    }

    @Override
    public void run() {
        Activity activity = activityHolder.activity;
        // Inflates views and shows a toast, so run it on a thread with a Looper, normally the UI
        // thread.
        String message = activity.getString(R.string.incpwd);
        View view =
                activity.getLayoutInflater().inflate(R.layout.toast_layout, null);

        TextView txtview = view.findViewById(R.id.txtsms);
        txtview.setText(message);
        txtview.setTextColor(Color.WHITE);
        view.setPadding(5,5,5,1);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

    }
}
