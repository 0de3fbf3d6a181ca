/*
 * Remembers the advertising channel ids last chosen for a position category, in the tsirm app
 * cache. Each list is stored twice: per user, and as a shared per-category fallback. Lists are
 * stored as Base64-serialized strings, both written with the same expiry value. putHisChannel
 * writes both keys, getHisChannelByUser reads the user key first and falls back to the category
 * key, and removeHisSelect clears the user key.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AdvHisChannelHelper {

    private static Log LOGGER = LogFactory.getLog(AdvHisChannelHelper.class);
    private static IHRAppCache CACHE = HRAppCache.get("tsirm");

    private AdvHisChannelHelper() {}

    public static List<Long> getHisChannelByUser(String posCategoryNumber) {
        try {
            long userId = TSCRequestContext.getUserId();
            // Per-user key, for example category "P01" and user 1001 give "P01&1001".
            String key = posCategoryNumber + "&" + userId;
            String channelStr = CACHE.get(key, String.class);
            List<Long> channelList;
            if (HRStringUtils.isEmpty(channelStr)) {
                // 当前用户无记录时取该岗位类别的公共历史
                channelList = getHisChannelByPosCategory(posCategoryNumber);
            } else {
                channelList = SerializationUtils.deSerializeFromBase64(channelStr);
            }
            return channelList;
        } catch (Exception e) {
            LOGGER.error("获取选择渠道历史失败", e);
            return null;
        }
    }

    /**
     * Returns null when the category has no entry. This method has no try/catch, so when called
     * directly a deserialization error propagates.
     */
    public static List<Long> getHisChannelByPosCategory(String posCategoryNumber) {
        String key = posCategoryNumber;
        String channelStr = CACHE.get(key, String.class);
        if (HRStringUtils.isEmpty(channelStr)) {
            return null;
        }
        return SerializationUtils.deSerializeFromBase64(channelStr);
    }

    public static void putHisChannel(String posCategoryNumber, List<Long> channelList) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            String keyWithNoUser = posCategoryNumber;
            String value = SerializationUtils.serializeToBase64(channelList);
            // Writing the category key as well means the latest choice by any user becomes the
            // default for users who have no history of their own.
            CACHE.put(key, value, 2592000);
            CACHE.put(keyWithNoUser, value, 2592000);
        } catch (Exception e) {
            LOGGER.error("添加选择渠道历史失败", e);
        }
    }

    public static void removeHisSelect(String posCategoryNumber) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            // Removes only the per-user entry. The shared category entry stays, so
            // getHisChannelByUser afterwards falls back to it.
            CACHE.remove(key);
        } catch (Exception e) {
            LOGGER.error("删除选择渠道历史失败", e);
        }

    }
}
