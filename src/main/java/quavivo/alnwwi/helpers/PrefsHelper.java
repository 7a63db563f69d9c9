/*
 * Keeps the saved national id and mobile number in a private SharedPreferences file, with a getter
 * and a saver for each key that all go through getPrefs.
 */
package quavivo.alnwwi.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String NATIONAL_ID = "nationalID";
	public static final String MOBILE = "mobile";
	
	public static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
	}
	
	public static String getNationalId(Context c) {
		// Returns an empty string when no id has been saved yet.
		return getPrefs(c).getString(NATIONAL_ID, "");		
	}
	
	public static void saveNationalId(Context c, String nid) {
		SharedPreferences settings = getPrefs(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NATIONAL_ID, nid);
		// commit writes synchronously; its success result is ignored.
		editor.commit();		
	}
	
	public static String getMobile(Context c) {
		return getPrefs(c).getString(MOBILE, "");		
	}
	
	public static void saveMobile(Context c, String m) {
		SharedPreferences settings = getPrefs(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MOBILE, m);
		editor.commit();		
	}

}
