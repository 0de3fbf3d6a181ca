/*
 * One hit of a knowledge-base vector search, as parsed by fastjson from the JSON array that the
 * search service returns: the hit's score and the knowledge row's values keyed by field key
 * (label, businessId and id). Rerank may replace the score.
 */
package kd.tsc.tsirm.common.entity;

import java.util.Map;

/**
 * 向量检索结果
 */
public class SearchTargetDataResult {

    /**
     * 相似度得分
     */
    private float score;

    /**
     * 命中的知识数据，字段标识 -> 值
     */
    private Map<String, Object> data;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
