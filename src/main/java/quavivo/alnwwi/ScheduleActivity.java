/*
 * Shows a child's evaluation records in a list, fetched ten days at a time from the web service
 * and cached in the local database. onCreate reads CHILD_ID from the launching intent and starts
 * GetSchsAsyc with it and the stored mobile number. That task encrypts and Base64-encodes every
 * request field, requests the window from ten days before today up to today, saves the result
 * through DBHelper, and then shows what the database holds for the child. A footer row starts
 * GetMoreSchsAsyc, which requests the ten days before lastDate, the field both tasks share to
 * record how far back the list reaches.
 */
package quavivo.alnwwi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quavivo.alnwwi.adapters.ScheduleAdapter;
import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.helpers.PrefsHelper;
import quavivo.alnwwi.helpers.Utils;
import quavivo.alnwwi.helpers.WSHelper;
import quavivo.alnwwi.model.ScheduleClass;

public class ScheduleActivity extends AppCompatActivity {
    ListView lvSchedule;
    ScheduleAdapter sca;
    /**
     * National id of the child, taken from the CHILD_ID extra. It is used as the student id in
     * each request and as the key for saving and reading cached marks.
     */
    String childId;
    /**
     * Rows behind the list. Both tasks replace this reference rather than filling the existing
     * list, so each of them installs a new ScheduleAdapter instead of notifying sca.
     */
    ArrayList<ScheduleClass> schs;
    private ImageButton ibtnSettings;
    GetSchsAsyc getSchsTask;
    TextView tvTitle;
    ImageButton ibtnBack;
    /**
     * Oldest day covered so far. GetSchsAsyc sets it to ten days before today, and GetMoreSchsAsyc
     * moves it back another ten days only after a non-empty result.
     */
    Date lastDate;
    GetMoreSchsAsyc getMoreSchsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        Typeface font = Typeface.createFromAsset(getAssets(), "GE_SS_Two_Light_1.otf");
        tvTitle = (TextView) findViewById(R.id.titleTextView);
        tvTitle.setTypeface(font);
        childId = getIntent().getStringExtra("CHILD_ID");
        getSchsTask = new GetSchsAsyc();
        // The task's onPostExecute runs on the main thread and only after onCreate returns, so
        // lvSchedule is already assigned when results arrive.
        getSchsTask.execute(childId, PrefsHelper.getMobile(ScheduleActivity.this));
        schs = new ArrayList<>();
        lvSchedule = (ListView) findViewById(R.id.listView);
        // Starts empty, so the list stays blank until the first task installs its own adapter.
        sca = new ScheduleAdapter(this, schs);
        lvSchedule.setAdapter(sca);
        TextView footerView = new TextView(ScheduleActivity.this);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(16, 16, 16, 16);
        footerView.setText("تحميل المزيد");
        // Clicking the footer loads the next older window. When the device is offline the click
        // does nothing and shows no message.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(ScheduleActivity.this)) {
                    getMoreSchsTask = new GetMoreSchsAsyc();
                    getMoreSchsTask.execute(childId, PrefsHelper.getMobile(ScheduleActivity.this));
                }
            }
        });
        lvSchedule.addFooterView(footerView);
        ibtnBack = (ImageButton) findViewById(R.id.backImageButton);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity.this.finish();
            }
        });
        ibtnSettings = (ImageButton) findViewById(R.id.settingsImageButton);
        ibtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScheduleActivity.this, SettingsActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Leads to the same screen as the settings button set up in onCreate.
            startActivity(new Intent(ScheduleActivity.this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the first window of records in three steps: a cancelable dialog in onPreExecute,
     * network and database work in doInBackground, and the list update in onPostExecute.
     */
    public class GetSchsAsyc extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(ScheduleActivity.this, getString(R.string.app_name), "جلب البيانات", true, true);
            // The dialog is cancelable, so dismissing it with back cancels this task. The dismiss
            // in onPostExecute also reaches this listener, but calling cancel on a task that has
            // already finished has no effect.
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getSchsTask.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the field records that no first-load task is running.
            getSchsTask = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            String className = null;
            String studentNationalId = null;
            String userMobile = null;
            String fromDate = null;
            String toDate = null;
            try {
                // Each request field is encrypted with AES.encrypt and then Base64-encoded. If any
                // step throws, the rest of this block is skipped, and the fields not yet set reach
                // the service as null.
                className = Base64.encodeToString(AES.encrypt(getString(R.string.class_name)), Base64.DEFAULT);
                studentNationalId = Base64.encodeToString(AES.encrypt(params[0]), Base64.DEFAULT);
                userMobile = Base64.encodeToString(AES.encrypt(params[1]), Base64.DEFAULT);
                //convery FromDate
                Calendar c = Calendar.getInstance(Locale.US);
                SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // Today is the end of the window, and the calendar is then moved back ten days for
                // the start. For example, on day D the request covers D-10 through D, with both
                // dates written as dd/MM/yyyy.
                String d2 = dft.format(c.getTime());
                c.add(Calendar.DAY_OF_YEAR, -10);
                String d1 = dft.format(c.getTime());
                // This is set on the background thread before the request is sent, so
                // GetMoreSchsAsyc continues from D-10 whether or not this load returns anything.
                lastDate = c.getTime();
                fromDate = Base64.encodeToString(AES.encrypt(d1), Base64.DEFAULT);
                toDate = Base64.encodeToString(AES.encrypt(d2), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DBHelper dbh = new DBHelper(ScheduleActivity.this);
            // When online, fresh records are fetched and saved before the read. When offline, the
            // list falls back to whatever was cached earlier for this child.
            if (Utils.isOnline(ScheduleActivity.this)) {
                schs = WSHelper.getMarks(className, studentNationalId, userMobile,
                        fromDate, toDate);
                dbh.saveMarks(schs, params[0]);
            }
            // Reading back from the database, instead of using the web result directly, means the
            // list shows every cached record for the child, including records saved by earlier
            // loads.
            schs = dbh.getMarks(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null result leaves the empty initial adapter in place.
            if (schs != null) {
                lvSchedule.setAdapter(new ScheduleAdapter(ScheduleActivity.this, schs));
            }
        }
    }

    /**
     * Loads the next older window when the footer is clicked. If that window brings records, it
     * shows the child's whole cache again.
     */
    public class GetMoreSchsAsyc extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        Calendar c;
        ArrayList<ScheduleClass> moreScs;
        DBHelper dbh;

        public GetMoreSchsAsyc() {
            // The calendar is created here but positioned from lastDate in doInBackground.
            // onPostExecute reads it back to advance lastDate.
            c = Calendar.getInstance(Locale.US);
            dbh = new DBHelper(ScheduleActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(ScheduleActivity.this, getString(R.string.app_name), "جلب المزيد من البيانات", true, true);
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The field is null once onCancelled has run, so this check avoids cancelling
                    // through a cleared reference.
                    if (getMoreSchsTask != null) {
                        getMoreSchsTask.cancel(true);
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            getMoreSchsTask = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            String className = null;
            String studentNationalId = null;
            String userMobile = null;
            String fromDate = null;
            String toDate = null;
            try {
                className = Base64.encodeToString(AES.encrypt(getString(R.string.class_name)), Base64.DEFAULT);
                studentNationalId = Base64.encodeToString(AES.encrypt(params[0]), Base64.DEFAULT);
                userMobile = Base64.encodeToString(AES.encrypt(params[1]), Base64.DEFAULT);
                //convery FromDate
                c.setTime(lastDate);
                SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // The window ends at lastDate and starts ten days earlier. With lastDate at D-10
                // it covers D-20 through D-10, so the boundary day is sent in both this request
                // and the previous one.
                String d2 = dft.format(c.getTime());
                c.add(Calendar.DAY_OF_YEAR, -10);
                String d1 = dft.format(c.getTime());
                fromDate = Base64.encodeToString(AES.encrypt(d1), Base64.DEFAULT);
                toDate = Base64.encodeToString(AES.encrypt(d2), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // There is no connectivity check here, because the footer click checks connectivity
            // before starting this task.
            moreScs = WSHelper.getMarks(className, studentNationalId, userMobile,
                    fromDate, toDate);
            // Results go into the database first. onPostExecute then rereads the whole cache, so
            // old and new rows appear together.
            dbh.saveMarks(moreScs, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            pd.dismiss();
            // Only a non-empty result moves lastDate back. After an empty or null result the
            // window stays the same, so the next click asks for the same ten days again.
            if (moreScs != null && moreScs.size() > 0) {
                // Uses childId, the same value that was passed in as params[0].
                schs = dbh.getMarks(childId);
                lvSchedule.setAdapter(new ScheduleAdapter(ScheduleActivity.this, schs));
                lastDate = c.getTime();
            } else {
                Utils.showMsg(ScheduleActivity.this, "لا مزيد من البيانات");
            }
        }
    }
}
