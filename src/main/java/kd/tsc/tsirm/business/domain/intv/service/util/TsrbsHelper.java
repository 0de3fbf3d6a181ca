/*
 * Loads single records of the recruitment entities for the interview services: the whole row of
 * an entity by its id, or null when there is none.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘数据查询工具类
 */
public class TsrbsHelper {

    private TsrbsHelper() {
    }

    /**
     * 根据id查询整行数据
     *
     * @param id     主键
     * @param entity 实体标识
     * @return 数据，不存在时返回 null
     */
    public static DynamicObject selectById(long id, String entity) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }
}
