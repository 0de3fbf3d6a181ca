/*
 * Stand-in for the host platform's bill status passed when a bill form is opened.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT
}
