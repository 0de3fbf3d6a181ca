/*
 * Stand-in for the host platform's localized text: one value per language.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    /** The text for the current language, else the text of the first language that has one. */
    String getLocaleValue();
}
