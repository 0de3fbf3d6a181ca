/*
 * Reads the child records of standard resumes (work, project, skill, language, education, ...),
 * for one resume version or for a batch of resumes. The main entity is set first and decides
 * which child entities belong to the resume.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历服务
 */
public interface IResumeService {

    /**
     * 设置简历主实体
     *
     * @param mainEntity 主实体标识，如 tsirm_stdrsm
     */
    void setMainEntryNumber(String mainEntity);

    /**
     * 查询一个简历版本的全部子实体数据
     *
     * @param sourceVid 简历的 sourcevid
     * @return 子实体标识 -> 数据，无数据时为空集合
     */
    Map<String, DynamicObjectCollection> getStdRsm(long sourceVid);

    /**
     * 批量查询简历的子实体数据
     *
     * @param stdRsms      标准简历（含 id、sourcevid）
     * @param entryNumbers 子实体标识
     * @return 实体标识 -> (简历id -> 数据)，另含主实体标识 -> (简历id -> [简历])
     */
    Map<String, Map<Long, List<DynamicObject>>> batchStdRsmList(DynamicObject[] stdRsms, Set<String> entryNumbers);
}
