/*
 * The AI highlight and concern of a standard resume for one position: the two summary texts and
 * the names of the highlight and concern labels. A list stays null when the record has no labels.
 */
package kd.tsc.tsirm.common.entity;

import java.util.List;

/**
 * 简历亮点与关注点
 */
public class LightConcernEntity {

    /**
     * 亮点
     */
    private String light;

    /**
     * 关注点
     */
    private String concern;

    /**
     * 亮点标签名称
     */
    private List<String> lightLabelList;

    /**
     * 关注点标签名称
     */
    private List<String> concernLabelList;

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public List<String> getLightLabelList() {
        return lightLabelList;
    }

    public void setLightLabelList(List<String> lightLabelList) {
        this.lightLabelList = lightLabelList;
    }

    public List<String> getConcernLabelList() {
        return concernLabelList;
    }

    public void setConcernLabelList(List<String> concernLabelList) {
        this.concernLabelList = concernLabelList;
    }
}
