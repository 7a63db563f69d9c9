/*
 * Start screen. If no national id is saved, it opens SettingsActivity for a result; otherwise it
 * loads the children right away. GetChildsAsyc does the loading. When online, it sends the school
 * name, the national id and the mobile, each AES-encrypted and then Base64-encoded, and saves the
 * returned children under the national id. In every case it lists the rows that DBHelper holds for
 * that id. Any return from settings reloads the list as long as a national id is saved, and the
 * settings button opens the same screen with request code 1.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import quavivo.alnwwi.adapters.ChildsAdapter;
import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.helpers.PrefsHelper;
import quavivo.alnwwi.helpers.Utils;
import quavivo.alnwwi.helpers.WSHelper;
import quavivo.alnwwi.model.PersonClass;

/**
 * Start screen listing the saved parent's children; with no parent saved it opens the settings.
 */
public class MainActivity extends AppCompatActivity {
    ListView lvChilds;
    TextView tvTitle;
    ImageButton ibtnSettings;
    GetChildsAsyc getChildsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Typeface font = Typeface.createFromAsset(getAssets(), "GE_SS_Two_Light_1.otf");
        tvTitle = (TextView) findViewById(R.id.titleTextView);
        tvTitle.setTypeface(font);
        lvChilds = (ListView) findViewById(R.id.listView);
        ibtnSettings = (ImageButton) findViewById(R.id.settingsImageButton);
        ibtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult checks neither this request code nor the result code, so any
                // return from settings can reload the list.
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 1);
            }
        });
        // An empty saved id counts as a first start: settings open and no task runs until they
        // return.
        if (PrefsHelper.getNationalId(this).isEmpty()) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 1);
        } else {
            loadChilds();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings: the parent may have changed.
        if (!PrefsHelper.getNationalId(this).isEmpty()) {
            // Each return starts a new task, so the children are fetched and saved again every
            // time.
            loadChilds();
        }
    }

    void loadChilds() {
        getChildsTask = new GetChildsAsyc();
        // params[0] must be the national id and params[1] the mobile, as doInBackground reads
        // them.
        getChildsTask.execute(PrefsHelper.getNationalId(this), PrefsHelper.getMobile(this));
    }

    /**
     * Saves the parent's children from the web service when online, then lists the saved rows.
     */
    public class GetChildsAsyc extends AsyncTask<String, Void, ArrayList<PersonClass>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable; dismissing it cancels the task through the listener below.
            pd = ProgressDialog.show(MainActivity.this, getString(R.string.app_name), "جلب البيانات", true, true);
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A cancelled task skips onPostExecute, so the list keeps its old adapter.
                    GetChildsAsyc.this.cancel(true);
                }
            });
        }

        @Override
        protected ArrayList<PersonClass> doInBackground(String... params) {
            DBHelper dbh = new DBHelper(MainActivity.this);
            if (Utils.isOnline(MainActivity.this)) {
                try {
                    String className = Base64.encodeToString(AES.encrypt(getString(R.string.class_name)), Base64.DEFAULT);
                    String nationalId = Base64.encodeToString(AES.encrypt(params[0]), Base64.DEFAULT);
                    String mobile = Base64.encodeToString(AES.encrypt(params[1]), Base64.DEFAULT);
                    // Children are saved under the plain national id, not the encrypted one, so
                    // getChilds below finds them.
                    dbh.saveChilds(WSHelper.getAllChilds(className, nationalId, mobile), params[0]);
                } catch (Exception e) {
                    // Failures are only logged; the children saved earlier are still listed.
                    e.printStackTrace();
                }
            }
            // The copy constructor makes a new ArrayList of the saved rows to match the task's
            // result type. Only rows for this national id are listed, so another parent's saved
            // children stay hidden.
            return new ArrayList<PersonClass>(dbh.getChilds(params[0]));
        }

        @Override
        protected void onPostExecute(ArrayList<PersonClass> childs) {
            super.onPostExecute(childs);
            pd.dismiss();
            lvChilds.setAdapter(new ChildsAdapter(MainActivity.this, childs));
        }
    }
}
