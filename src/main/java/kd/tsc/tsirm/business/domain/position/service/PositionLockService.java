/*
 * Reads and removes per-position lock entries held as PositionLockInfo JSON in the shared "tsc"
 * cache, keyed by "[tscposition11]" plus the position id. positionTokenIsExist treats an entry as
 * live only until its invalid time, and evicts it once that time has passed. releaseLock removes
 * it unconditionally. All state sits in the static cache, so every instance from getInstance sees
 * the same locks.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.entity.PositionLockInfo;

public class PositionLockService {

    private static final Log logger = LogFactory.getLog(PositionLockService.class);

    private static final IHRAppCache POSITION_LOCK_CACHE = HRAppCache.get("tsc");

    private static final String CACHE_KEY_FIX = "[tscposition11]";

    private static int OUT_SECONDS = 600;

    private static int OUT_TRY_LOCK = 5000;

    public static PositionLockService getInstance() {
        return new PositionLockService();
    }

    public boolean positionTokenIsExist(Long positionId) {
        PositionLockInfo positionLockInfo = getLockVal(positionId);
        if (positionLockInfo == null) {
            return false;
        } else {
            Date invalidTime = positionLockInfo.getInvalidTime();
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            // An expired entry is removed on read, so a later lookup sees no entry at all.
            if (now.after(invalidTime)) {
                POSITION_LOCK_CACHE.remove(genCacheKey(positionId));
                return false;
            }
        }
        return true;
    }

    public void releaseLock(Long positionId) {
        POSITION_LOCK_CACHE.remove(genCacheKey(positionId));
    }

    private PositionLockInfo getLockVal(Long positionId) {
        String key = genCacheKey(positionId);
        String val = POSITION_LOCK_CACHE.get(key, String.class);
        if (HRStringUtils.isEmpty(val)) {
            return null;
        }
        // An empty or absent cache value means no lock, which makes the check return false.
        return JSON.parseObject(val, PositionLockInfo.class);
    }

    private String genCacheKey(Long positionId) {
        return CACHE_KEY_FIX + positionId;
    }
}
