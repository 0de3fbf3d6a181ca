/*
 * Stand-in for the sibling resume app's common enum contract: an enum constant with a code and a
 * display value.
 */
package kd.tsc.tsrbs.common.enums;

public interface CommonEnum {

    String getCode();

    String getValue();
}
