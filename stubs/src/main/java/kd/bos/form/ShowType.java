/*
 * Stand-in for the host platform's way of showing an opened form: inside a container of the page.
 */
package kd.bos.form;

public enum ShowType {
    InContainer
}
