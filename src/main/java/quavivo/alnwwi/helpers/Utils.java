/*
 * Static helpers: a connectivity check that the task screens use before calling the web service,
 * and a long toast for user messages.
 */
package quavivo.alnwwi.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network (null) counts as offline, so the callers skip the service and show
		// only saved rows.
		return ni != null && ni.isConnected();
	}

	public static void showMsg(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}
}
