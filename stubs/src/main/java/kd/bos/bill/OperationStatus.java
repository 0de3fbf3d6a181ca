/*
 * Stand-in for the host platform's form status: a new record, viewing or editing.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW, EDIT;

    public int getValue() {
        return ordinal();
    }
}
