package privaza.android.baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Turns the server's date strings into the text of the "time" labels. */
public class DateFormatter {

    private static DateFormatter instance;

    private DateFormatter() {
    }

    public static synchronized DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    /** "yyyy-MM-dd HH:mm:ss" becomes e.g. "05 Mar 2016, 04:30 PM"; other text is returned as it is. */
    public String formatDate(String serverDate) {
        try {
            // Parsing uses Locale.US so the server's digits read the same on every device. The
            // output uses the device locale for month names and AM/PM. New formatters are made on
            // each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
            return out.format(in.parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }
}
