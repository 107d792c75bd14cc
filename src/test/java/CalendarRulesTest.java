import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class CalendarRulesTest {

    // the day of the month in the calendar's grid of weeks, or "" for an empty cell
    static String day(CalendarPanel calendar, int cell) {
        return calendar.dayCells[cell / 7][cell % 7].getText();
    }

    @Test
    public void laysOutTheMonthFromItsFirstWeekday() {
        CalendarPanel february = new CalendarPanel(2024, 1, 10, null);
        assertEquals("", day(february, 3));
        assertEquals("1", day(february, 4)); // a Thursday
        assertEquals("29", day(february, 32));
        assertEquals("", day(february, 33));
        CalendarPanel april = new CalendarPanel(2025, 3, 1, null);
        assertEquals("1", day(april, 2)); // a Tuesday
        assertEquals("30", day(april, 31));
        assertEquals("", day(april, 32));
        assertEquals("28", day(new CalendarPanel(2023, 1, 1, null), 30));
        assertEquals("", day(new CalendarPanel(2023, 1, 1, null), 31));
    }

    @Test
    public void leapYears() {
        CalendarPanel calendar = new CalendarPanel(2024, 1, 10, null);
        assertTrue(calendar.isLeapYear(2024));
        assertTrue(calendar.isLeapYear(2000));
        assertFalse(calendar.isLeapYear(1900));
        assertFalse(calendar.isLeapYear(2023));
    }

    // recorded days are highlighted in whichever month shows; a past month selects its last day
    @Test
    public void highlightsTheRecordedDays() {
        CalendarPanel calendar = new CalendarPanel(2024, 1, 10, new int[] {20240228, 20240229, 20240301});
        assertEquals(calendar.highlightColor, calendar.dayCells[4][3].getBackground()); // the 28th
        assertEquals(calendar.highlightColor, calendar.dayCells[4][4].getBackground()); // the 29th
        assertFalse(calendar.highlightColor.equals(calendar.dayCells[4][2].getBackground()));
        assertEquals(20240229, calendar.getDateValue());
        calendar.monthChoice.select(2);
        new SelectIndexListener(calendar).itemStateChanged(null);
        assertEquals("1", day(calendar, 5));
        assertEquals(calendar.highlightColor, calendar.dayCells[0][5].getBackground());
        assertFalse(calendar.highlightColor.equals(calendar.dayCells[0][6].getBackground()));
        assertEquals(20240331, calendar.getDateValue());
    }

    @Test
    public void parseDatePadsTheTimeOfDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-02-29 01:02:03", format.format(RecordBuffer.parseDate(20240229, 10203)));
        assertEquals("2026-12-31 23:59:59", format.format(RecordBuffer.parseDate(20261231, 235959)));
        assertEquals("2026-01-05 00:00:00", format.format(RecordBuffer.parseDate(20260105, 0)));
    }
}
