/*
 * Collects the generated ids the exception screen uses as constants: its error and button view ids
 * and its layout id.
 */
package privaza.android.uncaughtexception;

public final class ExceptionResources {



    public static final class ViewIds {
        public static final int error=R.id.error;
        public static final int button=R.id.button;

    }

    public static final class IdResources  {

        public static final int exception_handle = R.layout.exception_handle;
    }
}
