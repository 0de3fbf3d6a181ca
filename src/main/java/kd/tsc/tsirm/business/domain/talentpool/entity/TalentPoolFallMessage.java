/*
 * Outcome of recommending candidates to positions: how many application files were created, how
 * many candidate-position pairs failed, and why each failed. Returned to the caller as JSON.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.ArrayList;
import java.util.List;

public class TalentPoolFallMessage {

    private int successCount;

    private int failCount;

    private List<String> failMessages = new ArrayList<>();

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public void setFailMessages(List<String> failMessages) {
        this.failMessages = failMessages;
    }
}
