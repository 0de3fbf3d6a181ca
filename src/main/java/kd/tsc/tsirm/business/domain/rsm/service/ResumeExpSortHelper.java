/*
 * Keeps the summary of an applicant resume in step with its employment records: the company and
 * position of the most recent employment go to the resume's recentcompany and recentposition.
 * Without a recent employment both are cleared. Nothing is saved.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeExpSortHelper {

    private ResumeExpSortHelper() {
    }

    public static void setRecentPosOrgRelInfo(DynamicObject recentRel, DynamicObject rsm) {
        rsm.set("recentcompany", recentRel == null ? null : recentRel.get("company"));
        rsm.set("recentposition", recentRel == null ? null : recentRel.get("position"));
    }
}
