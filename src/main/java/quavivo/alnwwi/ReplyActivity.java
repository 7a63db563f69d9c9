/*
 * Sends the parent's reply to one message. The send button trims the text and refuses empty text
 * with a toast; otherwise it starts ReplyAsyc with the text and the saved mobile. The task sends
 * the school name, child id, mobile, message id, text and today's date, each AES-encrypted and
 * then Base64-encoded. Only a non-null answer sets the message's reply flag to "1" in DBHelper and
 * finishes the screen. A null answer leaves the flag unchanged and keeps the screen open with an
 * error toast, so the parent can try again.
 */
package quavivo.alnwwi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import quavivo.alnwwi.helpers.DBHelper;
import quavivo.alnwwi.helpers.PrefsHelper;
import quavivo.alnwwi.helpers.Utils;
import quavivo.alnwwi.helpers.WSHelper;

/**
 * The parent's reply to one message (MSG_ID) of a child (CHILD_ID); RESULT_OK once it was sent.
 */
public class ReplyActivity extends AppCompatActivity {
    EditText etReply;
    Button btnSend;
    int msgId;
    String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // If MSG_ID is missing, the id is 0, and 0 is sent as the message id.
        msgId = getIntent().getIntExtra("MSG_ID", 0);
        childId = getIntent().getStringExtra("CHILD_ID");
        etReply = (EditText) findViewById(R.id.replyEditText);
        btnSend = (Button) findViewById(R.id.sendButton);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = etReply.getText().toString().trim();
                if (reply.isEmpty()) {
                    Utils.showMsg(ReplyActivity.this, "اكتب الرد");
                } else {
                    // params[0] is the reply text and params[1] the mobile; childId and msgId are
                    // read from the fields.
                    new ReplyAsyc().execute(reply, PrefsHelper.getMobile(ReplyActivity.this));
                }
            }
        });
    }

    /**
     * Sends the reply; once the service answers, the message is marked as replied.
     */
    public class ReplyAsyc extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog cannot be cancelled, unlike the fetch screens, so the send always runs
            // to the end.
            pd = ProgressDialog.show(ReplyActivity.this, getString(R.string.app_name), "إرسال الرد", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            // null is the failure signal: any exception below leaves answer null.
            String answer = null;
            try {
                // Locale.US keeps the date digits Latin in the dd/MM/yyyy form that the fetch
                // screens also send.
                String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance(Locale.US).getTime());
                // Arguments go in this order: school name, child id, mobile, message id, reply
                // text, date.
                answer = WSHelper.replyPrivateMessage(
                        Base64.encodeToString(AES.encrypt(getString(R.string.class_name)), Base64.DEFAULT),
                        Base64.encodeToString(AES.encrypt(childId), Base64.DEFAULT),
                        Base64.encodeToString(AES.encrypt(params[1]), Base64.DEFAULT),
                        Base64.encodeToString(AES.encrypt(String.valueOf(msgId)), Base64.DEFAULT),
                        Base64.encodeToString(AES.encrypt(params[0]), Base64.DEFAULT),
                        Base64.encodeToString(AES.encrypt(today), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any non-null answer counts as sent; its content is not checked.
            if (answer != null) {
                // The flag is written on the background thread before onPostExecute, so it is
                // stored by the time InboxActivity redraws on RESULT_OK.
                new DBHelper(ReplyActivity.this).updateReplyFlag(String.valueOf(msgId), childId, "1");
            }
            return answer;
        }

        @Override
        protected void onPostExecute(String answer) {
            super.onPostExecute(answer);
            pd.dismiss();
            if (answer != null) {
                // InboxActivity redraws its rows only for RESULT_OK together with request code
                // 1000.
                setResult(RESULT_OK);
                finish();
            } else {
                Utils.showMsg(ReplyActivity.this, "لم يتم إرسال الرد");
            }
        }
    }
}
