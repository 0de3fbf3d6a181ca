/*
 * Thin static wrappers that forward person lookups by id to the hrpi application's
 * IHRPIPersonService through HRMServiceHelper.invokeHRMPService. Each wrapper names the remote
 * method as a string and passes its arguments in an Object array. Results are cast unchecked to a
 * map or a list of maps. Nothing is validated, cached or caught here, so a null result or a thrown
 * exception reaches the caller unchanged.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtHRPIPersonService {

    // =========================== 员工关系 ===============================
    private static final String HRPI_PEREDUEXP = "hrpi_pereduexp";

    private final static Log logger = LogFactory.getLog(ExtHRPIPersonService.class);
    private static Boolean showLogFlag = true;

    /**
     * 根据人员id获取人员基础信息
     * @param personId 人员id
     * @return  人员基础信息
     */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonBaseInfo", new Object[]{personId});
    }

    /**
     *  根据人员id获取人员任职信息
     * @param personId 人员id
     * @return 任职信息
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[]{personId});
    }



    /**
     * 根据人员id获取人员的教育经历
     * @param personId 人员id
     * @return 教育经历
     */
    public static List<Map<String, Object>> getPersonEduExp(Long personId) {

        // Education experience is one case of the generic attachment lookup, chosen by the
        // entity-name constant.
        return listPersonAttachs(personId, HRPI_PEREDUEXP);
    }

    /**
     * The entity name picks which set of person sub-records the remote service lists; arguments
     * are sent in the order personId, attachEntityName.
     */
    public static List<Map<String, Object>> listPersonAttachs(Long personId, String attachEntityName) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listPersonAttachs", new Object[]{personId, attachEntityName});
    }
}
