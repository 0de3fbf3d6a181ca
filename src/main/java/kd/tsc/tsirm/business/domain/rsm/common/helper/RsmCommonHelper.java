/*
 * Orders the experience rows of an applicant resume. getAllExpSortList joins the given rows with
 * the stored rows of the same sub-page and resume that are not among them (matched by id), and
 * sorts the result newest first by start date, rows without a start date last. The join and the
 * sort are made in the given list, which is returned, so a caller may keep using its own list.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;

public class RsmCommonHelper {

    private RsmCommonHelper() {
    }

    public static List<DynamicObject> getAllExpSortList(long rsmId, List<DynamicObject> rows, String entityName) {
        Set<Long> ids = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        for (DynamicObject stored : RsmCommonService.getRsmList(rsmId, entityName)) {
            if (!ids.contains(stored.getLong("id"))) {
                rows.add(stored);
            }
        }
        rows.sort(Comparator.comparing((DynamicObject row) -> row.getDate("startdate"),
                Comparator.nullsLast(Comparator.<Date>reverseOrder())));
        return rows;
    }
}
