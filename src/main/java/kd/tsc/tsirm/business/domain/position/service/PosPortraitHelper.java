/*
 * Caches each position's portrait label JSON in the shared "tsc" application cache under
 * "portrait_id_" plus the position id, and pushes it to the label service depending on which
 * PosPortraitOperateEnum code is passed. The portrait-button code builds the JSON from the
 * submitted position info and caches it. The SAVE and COMMIT codes read that cached JSON back.
 * SAVE is refused while the "portrait_status_" key for the position holds "edit". operate handles
 * one position, operates runs the same steps over a map of id to info, and getPortraitStatus
 * reports whether any non-empty portrait exists, loading and caching it by id on a cache miss.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

public class PosPortraitHelper {

    private IHRAppCache cache = HRAppCache.get("tsc");
    public static final String CACHE_KEY_PREFIX_PORTRAIT_POS_ID = "portrait_id_";
    public static final String CACHE_KEY_PREFIX_PORTRAIT_STATUS  = "portrait_status_";
    /**
     * Result codes. Negative values go with failed results and the positive one with success.
     */
    public static final Integer CODE_SAVE_PORTRAIT_FIRST = -10;
    public static final Integer CODE_HAVE_PORTRAIT = 20;
    public static final Integer CODE_NO_PORTRAIT = -20;

    /**
     * For the portrait button with a non-null tag, this returns early and carries the JSON as
     * data. If the tag is null, it falls through and ends in a plain success with no data, because
     * saveOperate and the COMMIT branch both ignore that code.
     */
    public BizResult operate(Long positionId, String positionInfo, PosPortraitOperateEnum posPortraitOperateEnum) {
        if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())){
           JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
            if (null != completeTag) {
                String data = completeTag.toJSONString();
                // The expiry 7*24*60*60 evaluates to 604800.
                cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID+positionId, data, 7*24*60*60);
                BizResult<String> bizResult = BizResults.success();
                bizResult.setData(data);
                return bizResult;
            }
        }
        // Only the SAVE code can make this true, and only when the status key says "edit".
        if (saveOperate(posPortraitOperateEnum, positionId)) {
            return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST, "please save portrait first");
        }

        if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())){
            commitOperate(positionId, positionInfo, posPortraitOperateEnum);
        }
        return BizResults.success();
    }

    /**
     * Unlike operate, the button branch never returns early here, so every entry is processed. A
     * blocked SAVE returns on the first blocked entry; entries visited before it have already been
     * pushed, and later ones are skipped.
     */
    public  BizResult operates(Map<Long, String> positionMap, PosPortraitOperateEnum posPortraitOperateEnum){
        for(Map.Entry<Long, String> entry: positionMap.entrySet()){
            Long positionId = entry.getKey();
            String positionInfo = entry.getValue();
            if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.POS_PORTRAIT_BTN.getCode())){
                updatePorCache(positionId,positionInfo);
            }
            if (saveOperate(posPortraitOperateEnum, positionId)) {
                 return BizResults.failed(CODE_SAVE_PORTRAIT_FIRST, "please save portrait first");
            }

            if(HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.COMMIT.getCode())){
                commitOperate(positionId, positionInfo, posPortraitOperateEnum);
            }
        }
        return BizResults.success();
    }

    private void updatePorCache(Long positionId, String positionInfo) {
        JSONObject completeTag = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo);
        if (null != completeTag) {
            String data = completeTag.toJSONString();
            cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID+positionId, data, 7*24*60*60);
        }
    }

    /**
     * Prefers the cached portrait and sends it with FALSE. On a cache miss, the raw position info
     * is sent with TRUE, and the cache is rebuilt from that same info so that later calls find it.
     */
    private void commitOperate(Long positionId, String positionInfo, PosPortraitOperateEnum posPortraitOperateEnum) {
        String porInfo = cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, String.class);
        if(HRStringUtils.isNotEmpty(porInfo)){
            PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId, porInfo, Boolean.FALSE);
        }else{
            PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId,positionInfo, Boolean.TRUE);
            updatePorCache(positionId,positionInfo);
        }
    }

    /**
     * Returns true only to block the save. For an unblocked SAVE it pushes the cached portrait, if
     * any, as a side effect and still returns false.
     */
    private boolean saveOperate(PosPortraitOperateEnum posPortraitOperateEnum, Long positionId) {
        if (HRStringUtils.equals(posPortraitOperateEnum.getCode(), PosPortraitOperateEnum.SAVE.getCode())) {
            String status = cache.get(CACHE_KEY_PREFIX_PORTRAIT_STATUS + positionId, String.class);
            if(HRStringUtils.equals("edit",status)){
                return true;
            }
            String porInfo = cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, String.class);
            if(HRStringUtils.isNotEmpty(porInfo)){
                PositionLabelServiceHelper.getInstance().savePositionLabelToAi(positionId, porInfo, Boolean.FALSE);
            }
        }
        return false;
    }

    public BizResult getPortraitStatus(Long positionId)
    {
        if (null == positionId) {
            return BizResults.failed(CODE_NO_PORTRAIT, "no portrait");
        }
        JSONObject resultJson;
        String porInfo = cache.get(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, String.class);
        // A cache hit avoids the lookup by id. A miss loads the labels and caches them, so the
        // next call is served from the cache.
        if (HRStringUtils.isNotEmpty(porInfo)) {
            resultJson = JSONObject.parseObject(porInfo);
        } else {
            resultJson = PositionLabelServiceHelper.getInstance().getLabelByPositionId(positionId);
            if (resultJson != null) {
                cache.put(CACHE_KEY_PREFIX_PORTRAIT_POS_ID + positionId, resultJson.toJSONString(), 7*24*60*60);
            }
        }

        // An empty JSON object counts as no portrait, even though it may have just been cached
        // above.
        if (resultJson != null && !resultJson.isEmpty()) {
            return BizResults.success(CODE_HAVE_PORTRAIT,"have portrait");
        }
        return BizResults.failed(CODE_NO_PORTRAIT, "no portrait");
    }


}
