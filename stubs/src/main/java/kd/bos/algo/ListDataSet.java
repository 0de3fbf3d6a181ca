/*
 * Stand-in result set over rows already read from the in-memory store.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListDataSet implements DataSet {

    private final RowMeta rowMeta;
    private final Iterator<Map<String, Object>> rows;

    public ListDataSet(String[] fieldNames, List<Map<String, Object>> rows) {
        this.rowMeta = new RowMeta(fieldNames);
        this.rows = rows.iterator();
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        Map<String, Object> values = rows.next();
        return values::get;
    }

    @Override
    public void close() {
        // nothing is held open
    }
}
