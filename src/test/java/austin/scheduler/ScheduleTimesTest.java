/*
 * Checks the next run time that a Schedule works out from a start time and a reference time for
 * each schedule type.
 */
package austin.scheduler;

import austin.context.AustinContext;
import austin.enum_.gen.ScheduleTypeEnum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import trigo_scheduler.common.Schedule;

/** When schedules of each type next run. */
class ScheduleTimesTest {

    /**
     * SimpleDateFormat keeps state between calls, so each test instance has its own.
     */
    private final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Builds a schedule of the given type starting at start and formats the first run time it
     * gives from the reference time.
     */
    private String next(ScheduleTypeEnum type, String start, String from) throws Exception {
        Schedule s = new Schedule(new AustinContext(), 1, "test", type);
        s.setStartTime(f.parse(start));
        return f.format(s.nextRunningTimeFrom(f.parse(from)));
    }

    @Test
    void repeatingSchedulesKeepTheirTimeWeekdayAndDayOfMonth() throws Exception {
        // A daily 09:30 schedule asked at 10:00 on 2024-03-04 has passed that day's time, so the
        // next run is 09:30 the day after.
        assertEquals("2024-03-05 09:30", next(ScheduleTypeEnum.DAILY_ENUM, "2024-01-01 09:30", "2024-03-04 10:00"));
        // A reference time equal to the run time counts as the next run itself.
        assertEquals("2024-03-04 09:30", next(ScheduleTypeEnum.DAILY_ENUM, "2024-01-01 09:30", "2024-03-04 09:30"));
        // 2024-01-01 was a Monday, so from Tuesday 2024-03-05 the weekly run is Monday 2024-03-11.
        assertEquals("2024-03-11 09:30", next(ScheduleTypeEnum.WEEKLY_ENUM, "2024-01-01 09:30", "2024-03-05 00:00"));
        // A monthly run on the 31st falls on 2024-02-29 in leap-year February and comes back to
        // the 31st in March.
        assertEquals("2024-02-29 09:30", next(ScheduleTypeEnum.MONTHLY_ENUM, "2024-01-31 09:30", "2024-02-01 00:00"));
        assertEquals("2024-03-31 09:30", next(ScheduleTypeEnum.MONTHLY_ENUM, "2024-01-31 09:30", "2024-03-01 00:00"));
        // A reference time before the start gives the start itself.
        assertEquals("2025-06-01 08:00", next(ScheduleTypeEnum.DAILY_ENUM, "2025-06-01 08:00", "2024-01-01 00:00"));
        // A one-time schedule gives its start even when the reference time is later.
        assertEquals("2024-01-01 09:30", next(ScheduleTypeEnum.ONCE_ENUM, "2024-01-01 09:30", "2024-03-01 00:00"));
    }
}
