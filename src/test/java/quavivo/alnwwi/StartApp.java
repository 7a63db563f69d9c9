/*
 * Runs the app end to end against a local SchoolService. The order of steps is what matters here.
 * The proxy settings and the trust of the service's certificate are in place before any activity
 * starts. Background tasks are held in a paused executor until the Settings result has reached
 * MainActivity. Only then are those tasks run and the main looper drained, so the list read at the
 * end holds what the service answered.
 */
package quavivo.alnwwi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import quavivo.alnwwi.model.PersonClass;
import service.SchoolService;

/**
 * The README's start command, not a test (surefire runs it only by name): starts the stand-in
 * service on -Ddata, starts the app, enters -Dnid and -Dmobile in Settings and prints the start
 * screen's children.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the proxy take a free port. connect() then points https.proxyHost and
        // https.proxyPort at it and makes HTTPS connections trust the service's generated
        // certificate.
        SchoolService service = new SchoolService(0, new File(System.getProperty("data")));
        service.connect();
        PausedExecutorService tasks = new PausedExecutorService();
        // AsyncTasks go to this paused executor, so none of them run until runAll below, after the
        // settings are saved.
        ShadowPausedAsyncTask.overrideExecutor(tasks);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is expected to open Settings on its first start. That same intent is reused
        // to build the Settings activity and to hand its result back.
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        ((EditText) settings.findViewById(R.id.nationalIdEditText)).setText(System.getProperty("nid"));
        ((EditText) settings.findViewById(R.id.mobileEditText)).setText(System.getProperty("mobile"));
        settings.findViewById(R.id.saveButton).performClick();
        // Robolectric does not pass results between activities on its own. The result code that
        // Settings set on save is therefore delivered to MainActivity by hand, with no data.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        tasks.runAll();
        // Once the held tasks have run, idling the main looper runs whatever they posted back to
        // the main thread, such as updates to the list.
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter children = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        System.out.println("Children of " + System.getProperty("nid") + ":");
        // A null adapter, when nothing was loaded, prints only the heading line.
        for (int i = 0; children != null && i < children.getCount(); i++) {
            System.out.println("  " + ((PersonClass) children.getItem(i)).getName());
        }
        service.stop();
    }
}
