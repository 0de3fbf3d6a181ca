/*
 * One position lock as kept in the shared cache, in JSON. The lock counts as held until its
 * invalid time has passed.
 */
package kd.tsc.tsirm.business.domain.position.service.entity;

import java.util.Date;

public class PositionLockInfo {

    private Date invalidTime;

    public Date getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }
}
