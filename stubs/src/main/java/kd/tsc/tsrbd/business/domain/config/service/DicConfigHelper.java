/*
 * Stand-in for the sibling recruitment-base app's dictionary configuration: reads the AI matching
 * settings (result count, similarity, prompt ids, score weights, reranking) from the first
 * tsrbd_dicconfig row of the store on every call. Without a row each value is 0, false or null.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

/**
 * Each getter hands its field reader to read, which queries tsrbd_dicconfig afresh and applies the
 * reader to the first row; the fallback value is returned only when that query finds no rows.
 */
public class DicConfigHelper {

    private static final DicConfigHelper INSTANCE = new DicConfigHelper();

    private DicConfigHelper() {
    }

    public static DicConfigHelper getInstance() {
        return INSTANCE;
    }

    public int getTopK() {
        return read(row -> row.getInt("topk"), 0);
    }

    public BigDecimal getSimilarity() {
        return read(row -> row.getBigDecimal("similarity"), null);
    }

    public long getEmpFeature() {
        return read(row -> row.getLong("empfeature"), 0L);
    }

    public long getLightConcern() {
        return read(row -> row.getLong("lightconcern"), 0L);
    }

    public long getLightConcernLabel() {
        return read(row -> row.getLong("lightconcernlabel"), 0L);
    }

    public long getPositionFeature() {
        return read(row -> row.getLong("positionfeature"), 0L);
    }

    public long getInterviewerAi() {
        return read(row -> row.getLong("intervieweraiprompt"), 0L);
    }

    public long getHaveChance() {
        return read(row -> row.getLong("havechance"), 0L);
    }

    public double getExperiencePercent() {
        return read(row -> row.getBigDecimal("experiencepercent").doubleValue(), 0D);
    }

    public double getSkillPercent() {
        return read(row -> row.getBigDecimal("skillpercent").doubleValue(), 0D);
    }

    public double getMajorPercent() {
        return read(row -> row.getBigDecimal("majorpercent").doubleValue(), 0D);
    }

    public double getLanguagePercent() {
        return read(row -> row.getBigDecimal("languagepercent").doubleValue(), 0D);
    }

    public boolean isEnableReranker() {
        return read(row -> row.getBoolean("enablereranker"), false);
    }

    public String getRerankerModel() {
        return read(row -> row.getString("rerankermodel"), null);
    }

    public float getRerankRelevanceScore() {
        return read(row -> row.getBigDecimal("rerankrelevancescore").floatValue(), 0F);
    }

    private static <T> T read(Function<DynamicObject, T> getter, T none) {
        List<DynamicObject> rows = DataStore.get().query("tsrbd_dicconfig", null, null);
        return rows.isEmpty() ? none : getter.apply(rows.get(0));
    }
}
