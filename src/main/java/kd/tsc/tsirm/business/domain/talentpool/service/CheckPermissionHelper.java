/*
 * Shared permission data of the talent pages. dimLabRelStatusIdList holds the ids of the
 * labour-relation classifications (hbss_labrelstatuscls) of period 1010, the same set that
 * KnowledgeService.labRelStatusFilter keeps. The list reads the classifications from the data
 * store each time it is used, so it always follows the stored base data.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CheckPermissionHelper {

    public static List<Long> dimLabRelStatusIdList = new AbstractList<Long>() {

        @Override
        public Long get(int index) {
            return loadDimLabRelStatusIds().get(index);
        }

        @Override
        public int size() {
            return loadDimLabRelStatusIds().size();
        }

        @Override
        public Iterator<Long> iterator() {
            return loadDimLabRelStatusIds().iterator();
        }
    };

    private CheckPermissionHelper() {
    }

    private static List<Long> loadDimLabRelStatusIds() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_labrelstatuscls");
        return Arrays.stream(helper.query("id", new QFilter[]{new QFilter("labrelstatusprd.id", "=", 1010L)}))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
