package billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing service: the app has no billing library and no store
 * runs here, so a purchase answers "billing unavailable" (not purchased). Only a test may set
 * another answer; nothing here marks an account subscribed (the server's status does that).
 */
public final class BillingStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static int answer = RESULT_BILLING_UNAVAILABLE;

    private BillingStandIn() {}

    /** Buys productId for the user of activity; returns the store's response code. */
    public static int purchase(Activity activity, String productId) {
        return answer;
    }

    /** For tests only: the response code the next purchases answer. */
    public static void setAnswerForTest(int response) {
        answer = response;
    }
}
