/*
 * Stand-in for one row of the host platform's query result set.
 */
package kd.bos.algo;

public interface Row {

    Object get(String field);
}
