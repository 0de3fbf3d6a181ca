/*
 * Stand-in for the sibling resume app's resume analysis helper: shows a number of months as years
 * and months ("3年2个月"; "" for none) and counts the whole months from a date to now.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

public final class ResumeAnalysisHelper {

    private static final String PROJECT = "tsc-tsrbs-business";

    private ResumeAnalysisHelper() {
    }

    public static String getWorkYearShow(int months) {
        int years = months / 12;
        int rest = months % 12;
        if (years > 0 && rest > 0) {
            return ResManager.loadKDString("{0}年{1}个月", "ResumeAnalysisHelper_0", PROJECT, years, rest);
        }
        if (years > 0) {
            return ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_1", PROJECT, years);
        }
        if (rest > 0) {
            return ResManager.loadKDString("{0}个月", "ResumeAnalysisHelper_2", PROJECT, rest);
        }
        return "";
    }

    public static int calMonthByStartDate(Date startDate) {
        LocalDate start = Instant.ofEpochMilli(startDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) ChronoUnit.MONTHS.between(start, LocalDate.now());
    }
}
