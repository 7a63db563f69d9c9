/*
 * Shows one child's messages and keeps them in step with the web service. onCreate stores CHILD_ID
 * in the static childId and starts GetMsgsAsyc with that id and the saved mobile. When online, the
 * task fetches the messages dated from ten days ago to today, with every parameter AES-encrypted
 * and then Base64-encoded, and saves them through DBHelper.saveMsgs. The list always comes from
 * DBHelper.getMsgs, so saved rows still show when offline or when the fetch fails. The adapter
 * built at the end is kept in ia, so onActivityResult can redraw the rows after a reply sent under
 * request code 1000.
 */
package quavivo.alnwwi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import quavivo.alnwwi.adapters.InboxAdapter;
import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.helpers.PrefsHelper;
import quavivo.alnwwi.helpers.Utils;
import quavivo.alnwwi.helpers.WSHelper;
import quavivo.alnwwi.model.MessageClass;

/**
 * A child's messages from the school, for the same ten days as the schedule's first window.
 */
public class InboxActivity extends AppCompatActivity {
    /** The child whose messages are shown; InboxAdapter reads it. */
    public static String childId;
    ListView lvInbox;
    InboxAdapter ia;
    TextView tvTitle;
    GetMsgsAsyc getMsgsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        Typeface font = Typeface.createFromAsset(getAssets(), "GE_SS_Two_Light_1.otf");
        tvTitle = (TextView) findViewById(R.id.titleTextView);
        tvTitle.setTypeface(font);
        lvInbox = (ListView) findViewById(R.id.listView);
        // childId is static, so any InboxActivity that starts replaces the value that every
        // InboxAdapter reads.
        childId = getIntent().getStringExtra("CHILD_ID");
        getMsgsTask = new GetMsgsAsyc();
        // The argument order matters: doInBackground reads params[0] as the child id and params[1]
        // as the mobile.
        getMsgsTask.execute(childId, PrefsHelper.getMobile(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply was sent: the rows read their reply flag again.
        if (requestCode == 1000 && resultCode == RESULT_OK && ia != null) {
            ia.notifyDataSetChanged();
        }
    }

    public class GetMsgsAsyc extends AsyncTask<String, Void, ArrayList<MessageClass>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the dialog cancelable, so back dismisses it and the listener
            // below cancels the task.
            pd = ProgressDialog.show(InboxActivity.this, getString(R.string.app_name), "جلب البيانات", true, true);
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Once the task is cancelled, onPostExecute does not run, so no adapter is
                    // built and ia stays as it was.
                    GetMsgsAsyc.this.cancel(true);
                }
            });
        }

        @Override
        protected ArrayList<MessageClass> doInBackground(String... params) {
            DBHelper dbh = new DBHelper(InboxActivity.this);
            if (Utils.isOnline(InboxActivity.this)) {
                try {
                    Calendar c = Calendar.getInstance(Locale.US);
                    // Locale.US keeps the digits Latin whatever the device locale is, so the
                    // dd/MM/yyyy strings keep one form.
                    SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    String d2 = dft.format(c.getTime());
                    // add, unlike roll, carries across month and year boundaries, so d1 is exactly
                    // ten calendar days before d2 (today).
                    c.add(Calendar.DAY_OF_YEAR, -10);
                    String d1 = dft.format(c.getTime());
                    // Arguments go in this order: school name, child id, mobile, from date, to
                    // date. The result is saved under the plain child id, which is the key getMsgs
                    // reads below.
                    dbh.saveMsgs(WSHelper.getPrivateMessages(
                            Base64.encodeToString(AES.encrypt(getString(R.string.class_name)), Base64.DEFAULT),
                            Base64.encodeToString(AES.encrypt(params[0]), Base64.DEFAULT),
                            Base64.encodeToString(AES.encrypt(params[1]), Base64.DEFAULT),
                            Base64.encodeToString(AES.encrypt(d1), Base64.DEFAULT),
                            Base64.encodeToString(AES.encrypt(d2), Base64.DEFAULT)), params[0]);
                } catch (Exception e) {
                    // Any failure (network, encryption or parsing) is only logged, and the saved
                    // rows are still returned.
                    e.printStackTrace();
                }
            }
            // This runs online or offline, so the list always shows what is stored for this child.
            return dbh.getMsgs(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<MessageClass> msgs) {
            super.onPostExecute(msgs);
            pd.dismiss();
            // ia is assigned only here; until then onActivityResult skips the refresh.
            ia = new InboxAdapter(InboxActivity.this, msgs);
            lvInbox.setAdapter(ia);
        }
    }
}
