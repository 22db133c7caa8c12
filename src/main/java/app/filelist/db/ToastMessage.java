/*
 * Shows the given message as a short toast in the custom toast_layout view, with white text.
 */
package app.filelist.db;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garsano.compress_pdf.R;

public class ToastMessage {

    public final AppCompatActivity activity;
    public final String message;

    public ToastMessage(AppCompatActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        View view =
                activity.getLayoutInflater().inflate(R.layout.toast_layout, null);

        TextView txtview = view.findViewById(R.id.txtsms);
        txtview.setText(message);
        txtview.setTextColor(Color.WHITE);
        // setPadding takes pixels, so this padding does not scale with screen density.
        view.setPadding(5,5,5,1);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
