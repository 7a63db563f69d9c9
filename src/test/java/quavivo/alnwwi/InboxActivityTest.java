/*
 * Robolectric tests of the inbox and reply screens against the local SchoolService. open() starts
 * InboxActivity for AHMAD and runs its fetch. send() starts ReplyActivity with a given intent,
 * types the text, clicks send and runs the task. The first test follows a reply from a row's
 * button through to the service and back, and checks that the replied state survives a fresh
 * fetch. The second test covers empty text and a service that cannot be reached.
 */
package quavivo.alnwwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import quavivo.alnwwi.helpers.DBHelper;

public class InboxActivityTest extends ServiceTestBase {

    InboxActivity open() {
        Intent intent = new Intent(context, InboxActivity.class).putExtra("CHILD_ID", AHMAD);
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        // Tasks wait on the paused executor, so the list stays empty until run().
        run();
        return activity;
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // A null convertView makes the adapter build a fresh row from its current data, so the row
        // shows state changed after notifyDataSetChanged.
        return list.getAdapter().getView(position, null, list);
    }

    ReplyActivity send(Intent intent, String reply) {
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.replyEditText)).setText(reply);
        activity.findViewById(R.id.sendButton).performClick();
        run();
        return activity;
    }

    @Test
    public void listsTheMessagesAndAReplySentShowsAsReplied() {
        saveParent();
        InboxActivity inbox = open();
        ListView list = inbox.findViewById(R.id.listView);
        // Messages 6 and 7 (3 and 1 days old) fall inside the ten-day window; message 5, 30 days
        // old, does not.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(inbox, 0);
        // The first row holds message 7, the one sent one day ago.
        assertEquals("title 7", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("text 7", ((TextView) row.findViewById(R.id.textTextView)).getText().toString());
        assertEquals(day(1), ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
        Button reply = row.findViewById(R.id.replyButton);
        assertEquals("رد", reply.getText().toString());

        reply.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(inbox).getNextStartedActivityForResult();
        // 1000 is the request code that InboxActivity.onActivityResult checks before redrawing.
        assertEquals(1000, opened.requestCode);
        assertEquals(7, opened.intent.getIntExtra("MSG_ID", 0));
        ReplyActivity replyActivity = send(opened.intent, "شكرا");
        // service.replies maps each message id to the text it received.
        assertEquals("شكرا", service.replies.get("7"));
        assertTrue(replyActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(replyActivity).getResultCode());

        // This delivers RESULT_OK under request code 1000, which makes the inbox call
        // notifyDataSetChanged.
        shadowOf(inbox).receiveResult(opened.intent, Activity.RESULT_OK, null);
        Button replied = row(inbox, 0).findViewById(R.id.replyButton);
        assertEquals("تم الرد", replied.getText().toString());
        assertFalse(replied.isEnabled());
        // fetched again, the saved message keeps its reply flag
        assertEquals("تم الرد", ((Button) row(open(), 0).findViewById(R.id.replyButton)).getText().toString());
        // Message 6 has no reply, so its button stays enabled.
        assertTrue(((Button) row(inbox, 1).findViewById(R.id.replyButton)).isEnabled());
    }

    @Test
    public void replyRefusesAnEmptyTextAndStaysWhenNotSent() {
        saveParent();
        open();
        Intent intent = new Intent(context, ReplyActivity.class).putExtra("MSG_ID", 6).putExtra("CHILD_ID", AHMAD);
        // Two spaces trim to empty, so no task starts and only the toast appears.
        ReplyActivity empty = send(intent, "  ");
        assertEquals("اكتب الرد", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        System.setProperty("https.proxyPort", "1"); // the service does not answer
        // The failed call leaves the answer null, so the screen stays open and the reply flag is
        // not written.
        ReplyActivity unsent = send(intent, "نص");
        assertEquals("لم يتم إرسال الرد", ShadowToast.getTextOfLatestToast());
        assertFalse(unsent.isFinishing());
        assertEquals(0, new DBHelper(context).getReplyFlag("6", AHMAD));
    }
}
