/*
 * Small calculations on standard resume data.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

/**
 * 简历工具类
 */
public class ResumeUtil {

    private ResumeUtil() {
    }

    /**
     * 根据出生日期计算周岁：从出生日期到今天的整年数
     *
     * @param birthday 出生日期
     * @return 年龄
     */
    public static int calculateAge(Date birthday) {
        LocalDate birthDate = Instant.ofEpochMilli(birthday.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        return Period.between(birthDate, LocalDate.now()).getYears();
    }
}
