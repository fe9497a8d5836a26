// Stand-in for the Alipay SDK's PayTask: the blocking pay call. There is no Alipay here, so
// every payment comes back unpaid (6001, user cancelled), unless a test has set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Blocks until the payment ends; call it off the main thread.
     * @return "resultStatus={..};memo={..};result={..}"
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResultStatus;
        nextResultStatus = null;
        if (status == null) {
            status = "6001";
        }
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * Test only: the result status the next pay call answers with (e.g. "9000" for paid).
     */
    public static void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
