/*
 * Holds one page of query rows read from a DataSet: each row becomes a map of the set's field
 * names to their values. setRows reads at most the given number of rows and then closes the set;
 * getRows gives the maps read, an empty list before any read.
 */
package kd.tsc.tsirm.common.constants.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 查询结果对象
 */
public class QueryObject {

    /**
     * 每行一个 Map<字段名, 值>
     */
    private List<Object> rows = new ArrayList<>();

    /**
     * 读取数据集的前 size 行，读取后关闭数据集
     *
     * @param dataSet 数据集
     * @param size    最多读取的行数
     */
    public void setRows(DataSet dataSet, int size) {
        List<Object> readRows = new ArrayList<>();
        try {
            String[] fieldNames = dataSet.getRowMeta().getFieldNames();
            while (readRows.size() < size && dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> map = new HashMap<>(fieldNames.length);
                for (String fieldName : fieldNames) {
                    map.put(fieldName, row.get(fieldName));
                }
                readRows.add(map);
            }
        } finally {
            dataSet.close();
        }
        this.rows = readRows;
    }

    public List<Object> getRows() {
        return rows;
    }
}
