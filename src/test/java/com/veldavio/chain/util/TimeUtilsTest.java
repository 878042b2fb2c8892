package com.veldavio.chain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.veldavio.chain.AppTestBase;

import org.junit.Test;

/** TimeUtils reads the server's "yyyy-MM-dd HH:mm:ss" times for the flash feed and the countdowns. */
public class TimeUtilsTest extends AppTestBase {

    private static final String SERVER_TIME = "2018-05-07 08:30:05";

    @Test
    public void serverTimeIsReformattedForTheFeedAndItsDayHeaders() {
        assertEquals("08:30:05", TimeUtils.formatTime(SERVER_TIME, "HH:mm:ss"));
        assertEquals("2018.05.07", TimeUtils.formatTime(SERVER_TIME, "yyyy.MM.dd"));
        assertEquals("星期一", TimeUtils.getWeek(TimeUtils.formatTime(SERVER_TIME, "yyyy-MM-dd")));
        assertEquals("星期日", TimeUtils.getWeek("2018-05-13"));
    }

    @Test
    public void parsingByDayComparesOnlyTheDate() {
        // AlertsFragment shows a day header where two flashes' days differ.
        long day = TimeUtils.parseTime(SERVER_TIME, "yyyy-MM-dd");
        assertEquals(day, TimeUtils.parseTime("2018-05-07 23:59:59", "yyyy-MM-dd"));
        assertNotEquals(day, TimeUtils.parseTime("2018-05-08 00:00:00", "yyyy-MM-dd"));
        assertEquals(5000, TimeUtils.parseTime("2018-05-07 08:30:10", "yyyy-MM-dd HH:mm:ss")
                - TimeUtils.parseTime(SERVER_TIME, "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void unreadableTimesDoNotThrow() {
        // A countdown to 0 ms is over (TimeCountdownView hides), a bad time is shown as given.
        assertEquals(0, TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("soon", TimeUtils.formatTime("soon", "HH:mm:ss"));
        assertEquals("", TimeUtils.getWeek("soon"));
    }
}
