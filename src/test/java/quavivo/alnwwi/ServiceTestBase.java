/*
 * Base class for the Robolectric tests. Before each test it writes an XML data file, starts a
 * SchoolService on it and sends every AsyncTask to a paused executor; after each test it stops the
 * service. The helpers build dd/MM/yyyy dates counted back from today, save the parent in
 * PrefsHelper, drop the network and run the queued tasks. Tests therefore decide exactly when
 * background work and its UI callbacks happen.
 */
package quavivo.alnwwi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import quavivo.alnwwi.helpers.PrefsHelper;
import service.SchoolService;

/**
 * Starts the stand-in service with one parent (NID, MOBILE) whose child AHMAD has evaluations 1..3
 * (15, 10 and 2 days ago) and messages 5..7 (30, 3 and 1 day ago), and a child Sara; another
 * parent's child Omar has evaluation 4. AsyncTasks run when run() says so.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * NID with MOBILE is the parent that the service data holds; AHMAD is that parent's child with
     * evaluations and messages.
     */
    static final String NID = "1000000001", MOBILE = "0500000001", AHMAD = "2000000001";
    SchoolService service;
    PausedExecutorService tasks;
    /**
     * This is the application context that the activities and DBHelper under test also use, so
     * prefs and database rows are shared with the tests.
     */
    Context context = RuntimeEnvironment.getApplication();

    static String day(int daysAgo) {
        // Same dd/MM/yyyy form the activities send, so day(0) is their today and day(10) is the
        // start of their ten-day window.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    static String eval(int id, int daysAgo) {
        // One evaluation with a single reciting row: surah range 1 to 16, page 1, mark 9.
        return "<EvaluationItems><CourseID>1</CourseID><EvaluationID>" + id + "</EvaluationID><EvaluationDate>" + day(daysAgo)
                + "</EvaluationDate><AttendanceStatus>حاضر</AttendanceStatus><Reciting><EvalRow><SurahFrom>النبأ</SurahFrom>"
                + "<AyahFrom>1</AyahFrom><SurahTo>النبأ</SurahTo><AyahTo>16</AyahTo><Mark>9</Mark><Page>1</Page></EvalRow></Reciting>"
                + "</EvaluationItems>";
    }

    static String msg(int id, int daysAgo) {
        // Title and text carry the id ("title 7", "text 7"), so the tests can tell the rows apart.
        return "<Message><MessageID>" + id + "</MessageID><RemarkTitle>title " + id + "</RemarkTitle><Remarks>text " + id
                + "</Remarks><MessageDate>" + day(daysAgo) + "</MessageDate></Message>";
    }

    @Before
    public void startService() throws Exception {
        File data = File.createTempFile("school", ".xml");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "<school name='Example School'><parent nationalId='" + NID + "' mobile='" + MOBILE + "'>"
                + "<child name='Ahmad' id='" + AHMAD + "'>" + eval(1, 15) + eval(2, 10) + eval(3, 2) + msg(5, 30) + msg(6, 3) + msg(7, 1)
                + "</child><child name='Sara' id='2000000002'/></parent><parent nationalId='1000000002' mobile='0500000002'>"
                + "<child name='Omar' id='2000000003'>" + eval(4, 1) + "</child></parent></school>");
        service = new SchoolService(0, data);
        service.connect();
        tasks = new PausedExecutorService();
        // From here on, AsyncTask.execute only queues the work on this executor until run().
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    void saveParent() {
        PrefsHelper.saveNationalId(context, NID);
        PrefsHelper.saveMobile(context, MOBILE);
    }

    void goOffline() {
        // With no active network, Utils.isOnline returns false, so every task skips the service.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the started AsyncTasks' background work, then their onPostExecute. */
    void run() {
        tasks.runAll();
        // Results of background work are posted to the main looper; idling it runs onPostExecute
        // and anything else queued there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
