/*
 * Stand-in for the host platform's scheduler administration: stops a job or a schedule.
 */
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobNumber);

    void disableSchedule(String scheduleNumber);
}
