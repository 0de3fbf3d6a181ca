/*
 * Joins InterviewAiHtml fragments into one mail, filling their format slots. It checks that filled
 * values land in the expected tags and that every number inside an inline style attribute carries
 * the px unit.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class InterviewAiHtmlTest {

    @Test
    void fragmentsJoinIntoAMailWhoseInlineLengthsArePixels() {
        // The argument count must match each fragment's format slots; PERSON_WRAPPER takes eight,
        // ending with the link target and its label.
        StringBuilder html = new StringBuilder(InterviewAiHtml.HTML_START.getHtml())
                .append(String.format(InterviewAiHtml.HTML_TITLE.getHtml(), "面试官AI"))
                .append(InterviewAiHtml.HTML_DASHED_LINE.getHtml())
                .append(String.format(InterviewAiHtml.PERSON_WRAPPER.getHtml(), "p.png", "张三", "男", "本科", "计算机", "5年", "#c", "查看"))
                .append(String.format(InterviewAiHtml.ANSWER_HEADER.getHtml(), "问题", "AI"))
                .append(InterviewAiHtml.DEFAULT_ANSWER.getHtml());
        assertTrue(html.indexOf("<div class=\"name\">张三</div>") > 0 && html.indexOf("<a href=\"#c\"><span>查看</span>") > 0);
        Matcher style = Pattern.compile("style=\"([^\"]*)\"").matcher(html);
        while (style.find()) {
            // Digits after # or a word character are skipped, so a colour such as #c passes;
            // "margin: 0" or "1.5em" would fail, because the unit is empty or is not px.
            Matcher length = Pattern.compile("(?<![#\\w])\\d+([a-z]*)").matcher(style.group(1));
            while (length.find()) {
                assertEquals("px", length.group(1), style.group(1));
            }
        }
    }
}
