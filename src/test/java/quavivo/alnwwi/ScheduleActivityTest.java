/*
 * Robolectric tests of ScheduleActivity against the local SchoolService. Evaluations are listed in
 * windows: first the last ten days, then a footer row that loads the next, older window each time
 * it is clicked, and a toast once none are left. Offline, saved rows show whatever their date, and
 * the footer does nothing. The last test checks that the settings button and the settings menu
 * item each open SettingsActivity, and that back finishes the screen.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.model.ScheduleClass;

public class ScheduleActivityTest extends ServiceTestBase {

    ScheduleActivity open() {
        saveParent();
        Intent intent = new Intent(context, ScheduleActivity.class).putExtra("CHILD_ID", AHMAD);
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        run();
        return activity;
    }

    static int rows(ListView list) {
        // getCount includes the load-more footer, so it is subtracted to count only evaluation
        // rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void loadMore(ListView list) {
        // The last adapter position is the footer; clicking its view asks for the next window, and
        // run() completes that load.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        run();
    }

    @Test
    public void listsTheLastTenDaysThenOlderOnesUntilNoneAreLeft() {
        ScheduleActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);
        // Evaluations 3 (2 days ago) and 2 (10 days ago) are inside the first window; evaluation 1
        // (15 days ago) is not.
        assertEquals(2, rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(day(2), text(row, R.id.dateTextView));
        assertEquals("النبأ 1 - النبأ 16", text(row, R.id.toSaveTextView));
        // eval() gives Page 1 and Mark 9, which the row shows as 1.0 and 9.0.
        assertEquals("1.0", text(row, R.id.saveQuantityTextView));
        assertEquals("9.0", text(row, R.id.saveQualityTextView));
        assertEquals("حاضر", text(row, R.id.statusTextView));

        // the next window holds evaluation 1 and, on its edge day, evaluation 2 again: saved once
        loadMore(list);
        list = activity.findViewById(R.id.listView);
        // Only evaluation 1 is new, so 2 + 1 = 3 rows, with evaluation 1 last.
        assertEquals(3, rows(list));
        assertEquals(day(15), text(list.getAdapter().getView(2, null, list), R.id.dateTextView));

        loadMore(list);
        // The third window holds nothing, so the end toast shows and the row count stays the same.
        assertEquals("لا مزيد من البيانات", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(activity.findViewById(R.id.listView)));
    }

    @Test
    public void offlineListsOnlyTheSavedRowsAndLoadMoreDoesNothing() {
        // A row dated 40 days ago, far outside the first window, is saved straight into the
        // database.
        ScheduleClass saved = new ScheduleClass("9", day(40), "", "", "", "", "", "", "", "", 0, 0, 0, 0, "غائب");
        new DBHelper(context).saveMark(saved, AHMAD);
        goOffline();
        ScheduleActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(1, rows(list));
        loadMore(list);
        // Offline, the footer click neither loads a window nor shows the end toast.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, rows(activity.findViewById(R.id.listView)));
    }

    @Test
    public void backClosesAndSettingsButtonAndMenuOpenSettings() {
        ScheduleActivity activity = open();
        activity.findViewById(R.id.settingsImageButton).performClick();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        activity.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_settings));
        // Two starts are queued, one from the button and one from the menu item, and both must be
        // SettingsActivity.
        for (int i = 0; i < 2; i++) {
            assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.backImageButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
