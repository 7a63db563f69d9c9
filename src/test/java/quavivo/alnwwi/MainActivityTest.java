/*
 * Robolectric tests of the start screen and of DBHelper's user rows. On a first start, settings
 * open before any list. After settings return, the saved parent's children are listed, and each of
 * the three controls in a row opens a screen for that child. Offline, only the saved parent's own
 * saved children are listed. A saved user can be found, and deleting them removes their children.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quavivo.alnwwi.helpers.DBHelper;

public class MainActivityTest extends ServiceTestBase {

    /**
     * Each name is followed by ';', so two rows give "A;B;" and no rows give "".
     */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.nameTextView)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void firstStartOpensSettingsThenListsTheParentsChildren() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The parent is saved before the result arrives, so onActivityResult finds a national id
        // and starts loading.
        saveParent();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        run();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals("Ahmad;Sara;", names(list));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.scheduleImageButton).performClick();
        row.findViewById(R.id.mailImageButton).performClick();
        row.findViewById(R.id.nameTextView).performClick();
        // The clicks above start screens in this order: the schedule button, the mail button, then
        // the name, which also opens the schedule.
        String[] opened = {ScheduleActivity.class.getName(), InboxActivity.class.getName(), ScheduleActivity.class.getName()};
        for (String name : opened) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, started.getComponent().getClassName());
            assertEquals(AHMAD, started.getStringExtra("CHILD_ID"));
        }
    }

    @Test
    public void offlineListsTheSavedChildren() {
        saveParent();
        new DBHelper(context).saveChild("Saved", "2000000009", NID);
        // This child belongs to another national id and must not appear in the list.
        new DBHelper(context).saveChild("Other", "2000000008", "1000000002");
        // Offline, the task skips the service, so only rows saved before this point can show.
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run();
        assertEquals("Saved;", names(activity.findViewById(R.id.listView)));
    }

    @Test
    public void aUserIsFoundOnlyOnceSavedAndIsDeletedWithTheirChildren() {
        DBHelper db = new DBHelper(context);
        assertNull(db.getUser(NID));
        db.saveUser(NID, MOBILE);
        db.saveChild("Saved", "2000000009", NID);
        assertEquals(MOBILE, db.getUser(NID).getMobile());
        // Deleting the user also removes the children saved under their national id, as the last
        // check shows.
        db.delUser(NID);
        assertNull(db.getUser(NID));
        assertTrue(db.getChilds(NID).isEmpty());
    }
}
