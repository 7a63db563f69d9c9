/*
 * Edits the parent's national id and mobile. Both fields start with the saved values. Save trims
 * both values and refuses if either is empty; otherwise it stores them through PrefsHelper and
 * finishes with RESULT_OK.
 */
package quavivo.alnwwi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import quavivo.alnwwi.helpers.PrefsHelper;
import quavivo.alnwwi.helpers.Utils;

/**
 * The parent's national id and mobile, which the other screens send to the web service.
 */
public class SettingsActivity extends AppCompatActivity {
    EditText etNationalId;
    EditText etMobile;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        etNationalId = (EditText) findViewById(R.id.nationalIdEditText);
        etMobile = (EditText) findViewById(R.id.mobileEditText);
        etNationalId.setText(PrefsHelper.getNationalId(this));
        etMobile.setText(PrefsHelper.getMobile(this));
        btnSave = (Button) findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nationalId = etNationalId.getText().toString().trim();
                String mobile = etMobile.getText().toString().trim();
                // If either field is empty, nothing is saved and the screen stays open.
                if (nationalId.isEmpty() || mobile.isEmpty()) {
                    Utils.showMsg(SettingsActivity.this, "أدخل رقم الهوية ورقم الجوال");
                    return;
                }
                PrefsHelper.saveNationalId(SettingsActivity.this, nationalId);
                PrefsHelper.saveMobile(SettingsActivity.this, mobile);
                // MainActivity does not check this code; it reloads whenever a national id is
                // saved, even after back.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
