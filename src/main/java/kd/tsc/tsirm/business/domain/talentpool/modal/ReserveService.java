/*
 * Reserves a standard resume into talent pools. resumes holds the resume under "tsirm_stdrsm"
 * and its child collections under their entity names; poolDys are the pools chosen by the
 * caller, or none to let the rules choose.
 */
package kd.tsc.tsirm.business.domain.talentpool.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface ReserveService {

    void reserveTalentPool(Map<String, DynamicObjectCollection> resumes, DynamicObject[] poolDys);
}
