/*
 * Small shared helpers for the module's page checks. dateAfter tells whether the first date lies
 * strictly after the second, which the range checks use to reject a start later than its end.
 */
package kd.tsc.tsirm.common.util;

import java.util.Date;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Equal dates give false, so a range that starts and ends on the same moment passes.
     */
    public static boolean dateAfter(Date date, Date anotherDate) {
        return date.after(anotherDate);
    }
}
