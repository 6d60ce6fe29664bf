/*
 * Runs an ErrorReportTask for a started app and checks that the app-platform server stores the
 * report's tag, message, stack trace and app id header.
 */
package privaza.android.baselib.utils;

import org.junit.Test;

import java.util.Map;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An error report of a started app reaches the app-platform server with its screen tag. */
public class ErrorReportTaskTest extends AppTestBase {

    @Test
    public void reportReachesTheServer() throws Exception {
        storeStartedApp();
        // The exception is created here, so its stack trace names this test class. The app id and
        // API key come from string resources.
        new ErrorReportTask(context(), new IllegalStateException("no tabs"), context().getString(R.string.app_id),
                context().getString(R.string.api_key), "MainMenuTypeThree").execute();

        waitFor("the error report", () -> !server.getErrorReports().isEmpty());
        Map<String, Object> report = server.getErrorReports().get(0);
        assertEquals("MainMenuTypeThree", report.get("tag"));
        // The message is the exception's toString: class name, a colon, then the text.
        assertEquals("java.lang.IllegalStateException: no tabs", report.get("message"));
        assertTrue(String.valueOf(report.get("stack_trace")).contains("ErrorReportTaskTest"));
        // The app id travels as a header, read here from the server's record.
        assertEquals("823", report.get("app_id_header"));
    }
}
