/*
 * Stand-in for the host platform's query result set: rows read one after another, then closed.
 */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    @Override
    void close();
}
