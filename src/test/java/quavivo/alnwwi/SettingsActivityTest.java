/*
 * Robolectric tests of SettingsActivity. Each test builds the activity, types a national ID and a
 * mobile number into its two fields and clicks save. It then checks what PrefsHelper reads back
 * and whether the activity is finishing. When the save is refused, it also checks the toast that
 * was shown.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quavivo.alnwwi.helpers.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds a new activity through its whole start-up so that its fields exist, then clicks save
     * with the given values. Tests use the returned activity as the Context for reading prefs and
     * for checking isFinishing.
     */
    SettingsActivity enter(String nationalId, String mobile) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nationalIdEditText)).setText(nationalId);
        ((EditText) activity.findViewById(R.id.mobileEditText)).setText(mobile);
        activity.findViewById(R.id.saveButton).performClick();
        return activity;
    }

    @Test
    public void savesNationalIdAndMobileAndCloses() {
        SettingsActivity activity = enter("1000000001", "0500000001");
        assertEquals("1000000001", PrefsHelper.getNationalId(activity));
        assertEquals("0500000001", PrefsHelper.getMobile(activity));
        assertTrue(activity.isFinishing());
        // opened again, the fields show what was saved
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh activity must load the stored mobile into its field during setup for this to
        // pass.
        assertEquals("0500000001", ((EditText) again.findViewById(R.id.mobileEditText)).getText().toString());
    }

    @Test
    public void refusesAnEmptyField() {
        // The test expects a mobile of a single space to count as empty, so the save must check
        // the trimmed text and not just the length.
        SettingsActivity activity = enter("1000000001", " ");
        assertEquals("أدخل رقم الهوية ورقم الجوال", ShadowToast.getTextOfLatestToast());
        // Robolectric gives each test fresh preferences, so an empty ID here means nothing was
        // saved, not even the valid national ID.
        assertEquals("", PrefsHelper.getNationalId(activity));
        assertFalse(activity.isFinishing());
    }
}
