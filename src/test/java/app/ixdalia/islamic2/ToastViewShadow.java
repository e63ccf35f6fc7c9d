package app.ixdalia.islamic2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A Robolectric shadow, registered in robolectric.properties: Robolectric's text toasts have no
 * view, while Android gives one to apps that target API 29, as this one does. This one also sets
 * the framework's own text-toast view, so the app's getView().setBackgroundResource(...) works.
 */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
