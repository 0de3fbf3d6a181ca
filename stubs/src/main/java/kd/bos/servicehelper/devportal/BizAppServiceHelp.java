/*
 * Stand-in for the host platform's application directory: a form number starts with its
 * application id followed by "_" (tsirm_stdrsm belongs to tsirm).
 */
package kd.bos.servicehelper.devportal;

public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    public static String getAppIdByFormNum(String formNumber) {
        int underscore = formNumber.indexOf('_');
        return underscore < 0 ? formNumber : formNumber.substring(0, underscore);
    }
}
