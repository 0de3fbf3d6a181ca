/*
 * The resume service for standard resumes. The child entities of the main entity are those that
 * the resume metadata lists for it (type "3"); their rows point at the resume version through
 * their stdrsm field, which holds the resume's sourcevid. getStdRsm gives every listed entity,
 * with an empty collection when it has no rows. batchStdRsmList reads the requested entities for
 * many resumes at once and keys the rows back by resume id; it also maps each resume id to the
 * resume row itself under the main entity.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;

/**
 * 标准简历服务
 */
public class StdRsmResumeService implements IResumeService {

    /**
     * 简历子实体的元数据类型
     */
    private static final String ENTRY_TYPE = "3";

    /**
     * 子实体关联简历版本的字段
     */
    private static final String STD_RSM_FIELD = "stdrsm";

    private String mainEntryNumber;

    @Override
    public void setMainEntryNumber(String mainEntity) {
        this.mainEntryNumber = mainEntity;
    }

    @Override
    public Map<String, DynamicObjectCollection> getStdRsm(long sourceVid) {
        Map<String, DynamicObjectCollection> result = new LinkedHashMap<>();
        for (String entry : ResumeMetadataService.getAllEntry(mainEntryNumber, ENTRY_TYPE)) {
            DynamicObject[] rows = new HRBaseServiceHelper(entry).loadDynamicObjectArray(
                    new QFilter[]{new QFilter(STD_RSM_FIELD, "=", sourceVid)});
            DynamicObjectCollection collection = new DynamicObjectCollection();
            collection.addAll(Arrays.asList(rows));
            result.put(entry, collection);
        }
        return result;
    }

    @Override
    public Map<String, Map<Long, List<DynamicObject>>> batchStdRsmList(DynamicObject[] stdRsms, Set<String> entryNumbers) {
        Map<String, Map<Long, List<DynamicObject>>> result = new HashMap<>();
        // Several versions may share one sourcevid, so a child row can belong to several ids.
        Map<Long, List<Long>> vidToIds = Arrays.stream(stdRsms).collect(Collectors.groupingBy(
                stdRsm -> stdRsm.getLong("sourcevid"), Collectors.mapping(stdRsm -> stdRsm.getLong("id"), Collectors.toList())));
        for (String entry : entryNumbers) {
            DynamicObject[] rows = new HRBaseServiceHelper(entry).loadDynamicObjectArray(
                    new QFilter[]{new QFilter(STD_RSM_FIELD, "in", new ArrayList<>(vidToIds.keySet()))});
            Map<Long, List<DynamicObject>> idToRows = new HashMap<>();
            for (DynamicObject row : rows) {
                vidToIds.get(row.getLong(STD_RSM_FIELD))
                        .forEach(id -> idToRows.computeIfAbsent(id, key -> new ArrayList<>()).add(row));
            }
            result.put(entry, idToRows);
        }
        Map<Long, List<DynamicObject>> idToStdRsm = new HashMap<>();
        for (DynamicObject stdRsm : stdRsms) {
            idToStdRsm.computeIfAbsent(stdRsm.getLong("id"), key -> new ArrayList<>()).add(stdRsm);
        }
        result.put(mainEntryNumber, idToStdRsm);
        return result;
    }
}
