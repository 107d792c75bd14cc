/*
 * Month-view date picker: month and year Choices above a 7x7 grid of LabelButtons, with one header
 * row and six week rows. The constructors store the date, buildUi creates the cells, then refresh
 * lays out the month, colours days found in highlightedDates and selects a default cell; setDate
 * runs refresh again. Dates come in with a zero-based month and leave through getDateValue as
 * yyyymmdd with a one-based month.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class CalendarPanel extends Panel {

    int year;
    int month;
    int day;
    /**
     * Day shown as selected; refresh sets it from the selected cell's text and getDateValue
     * reports it.
     */
    int selectedDay;
    /**
     * yyyymmdd values with a one-based month; null means nothing is highlighted.
     */
    int[] highlightedDates = null;
    LabelButton[][] dayCells;
    LabelButton todayCell;
    LabelButton selectedCell;
    /**
     * Column of the 1st in the first grid row, from 0 for Sunday to 6 for Saturday.
     */
    int firstDayOffset = 0;
    Calendar calendar = new GregorianCalendar();
    /**
     * Read once from the calendar field when the panel is built, so refresh can tell whether the
     * shown month is the current one and today can be marked.
     */
    final int currentYear = calendar.get(Calendar.YEAR);
    final int currentMonth = calendar.get(Calendar.MONTH);
    LabelButton sundayCell;
    Choice monthChoice;
    Choice yearChoice;
    String[] monthNames = new String[]{"January", "February", "March", "April",
    "May", "June", "July", "August", "September", "October", "November", "December"};
    final Color weekdayColor = new Color(92, 178, 238);
    final Color highlightColor = new Color(255, 135, 139);
    final Color todayColor = new Color(136, 237, 124);
    static final int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    CalendarPanel(int[] highlightedDates) {
        super();
        this.highlightedDates = highlightedDates;
        assignDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // buildUi must run before refresh, because refresh writes into the dayCells that buildUi
        // creates.
        buildUi();
        refresh();
    }

    CalendarPanel(int year, int month, int day, int[] highlightedDates) {
        super();
        this.highlightedDates = highlightedDates;
        assignDate(year, month, day);
        buildUi();
        refresh();
    }

    private void assignDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        selectedDay = day;
    }

    private void buildUi() {
        int i;

        setLayout(new BorderLayout());
        Panel panel = new Panel();

        panel.add(monthChoice = new Choice());
        for (i = 0; i < monthNames.length; i++) {
            monthChoice.add(monthNames[i]);
        }
        // month must already be 0 to 11 here or the name lookup throws, before refresh's own range
        // check runs.
        monthChoice.select(monthNames[month]);
        monthChoice.addItemListener(new SelectIndexListener(this));
        panel.add(yearChoice = new Choice());
        for (i = year - 5; i < year + 5; i++) {
            yearChoice.addItem(Integer.toString(i));
        }
        yearChoice.select(Integer.toString(year));
        yearChoice.addItemListener(new SelectValueListener(this));
        add("Center", panel);

        // day buttons
        Panel p1 = new Panel();
        // Row 0 holds the weekday headers; the other six rows hold the 42 day cells.
        p1.setLayout(new GridLayout(7, 7));
        dayCells = new LabelButton[6][7];
        p1.add(sundayCell = new LabelButton(this, "Sun", highlightColor, false));
        p1.add(new LabelButton(this, "Mon", weekdayColor, false));
        p1.add(new LabelButton(this, "Tue", weekdayColor, false));
        p1.add(new LabelButton(this, "Wed", weekdayColor, false));
        p1.add(new LabelButton(this, "Thu", weekdayColor, false));
        p1.add(new LabelButton(this, "Fri", weekdayColor, false));
        p1.add(new LabelButton(this, "Sat", weekdayColor, false));
        for (int r = 0; r < 6; r++) {
            for (int w = 0; w < 7; w++) {
                p1.add(dayCells[r][w] = new LabelButton(this, "", Color.black, true));
            }
        }
        add("South", p1);
    }

    boolean isHighlighted(int year, int month, int day) {
        // month is one-based here, because refresh passes month + 1.
        int date = year * 10000 + month * 100 + day;
        if (highlightedDates == null) {
            return false;
        }
        for (int i = 0; i < highlightedDates.length; i++) {
            if (highlightedDates[i] == date) {
                return true;
            }
        }
        return false;
    }

    void refresh() {
        int lastday, w, dayNumber;
        LabelButton b;
        LabelButton firstDay = null;
        LabelButton lastDay = null;

        if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
            throw new IllegalArgumentException("Month " + month + " bad, must be 0-11");
        }
        clearSelection();
        calendar = new GregorianCalendar(year, month, day);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the grid column; if the 1st is a
        // Wednesday (4) the offset is 3, and day 10 lands at row (3+9)/7 = 1, column (3+9)%7 = 5.
        firstDayOffset = new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) - 1;
        lastday = daysPerMonth[month];
        if (isLeapYear(calendar.get(Calendar.YEAR)) && month == Calendar.FEBRUARY) {
            lastday++;
        }
        for (w = 0; w < firstDayOffset; w++) {
            b = dayCells[0][w];
            b.setText("");
            b.setBackground(SystemColor.window);
        }
        for (dayNumber = 1; dayNumber <= lastday; dayNumber++) {
            b = dayCells[(firstDayOffset + dayNumber - 1) / 7][(firstDayOffset + dayNumber -
                    1) % 7];
            if (firstDay == null) {
                firstDay = b;
            }
            lastDay = b;
            b.setText(Integer.toString(dayNumber));
            if (isHighlighted(year, month + 1, dayNumber)) {
                b.setBackground(highlightColor);
            } else {
                b.setBackground(SystemColor.window);
            }
        }
        // Blanks every cell after the last day up to 42; six rows always suffice, since the
        // largest offset 6 plus 31 days reaches cell 37.
        for (w = firstDayOffset + lastday; w < 42; w++) {
            b = dayCells[w / 7][w % 7];
            b.setText("");
            b.setBackground(SystemColor.window);
        }
        // In the current month the given day is selected and today is marked; otherwise a past
        // month selects its last day and a future month its first day.
        if (currentYear == year && month == currentMonth) {
            selectDay(day);
        } else {
            LabelButton defaultCell = firstDay;
            todayCell = null;
            if (year < currentYear || (year == currentYear && month < currentMonth)) {
                defaultCell = lastDay;
            }
            defaultCell.setSelected(true);
            if (selectedCell != null) {
                selectedCell.setSelected(false);
            }
            selectedCell = defaultCell;
        }
        // selectedDay follows the selected cell, not the requested day, so getDateValue returns
        // what the grid shows.
        selectedDay = Integer.parseInt(selectedCell.getText());
    }

    boolean isLeapYear(int year) {
        // && binds tighter than ||, so this reads as (divisible by 4 and not by 100) or divisible
        // by 400; a year divisible by 100 but not by 400 is not leap.
        if ((year % 4 == 0) && ((year % 100) != 0) || ((year % 400) == 0)) {
            return true;
        }
        return false;
    }

    void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
    }

    private void clearSelection() {
        if (todayCell != null) {
            todayCell.setForeground(Color.black);
            todayCell.setSelected(false);
        }
        if (selectedCell != null) {
            selectedCell.setSelected(false);
            selectedCell = null;
        }
    }

    void selectDay(int d) {
        int tday = (new GregorianCalendar()).get(Calendar.DAY_OF_MONTH);

        if (d <= 0) {
            day = tday;
        } else {
            day = d;
        }
        // Day d sits at row (firstDayOffset + d - 1) / 7, column (firstDayOffset + d - 1) % 7;
        // when d is today, one cell is both todayCell and selectedCell.
        if (tday == d) {
            todayCell = selectedCell = dayCells[(firstDayOffset + d - 1) / 7][(firstDayOffset +
                    d - 1) % 7];
            selectedCell.setForeground(todayColor);
            selectedCell.setSelected(true);
        } else {
            todayCell = dayCells[(firstDayOffset + tday - 1) / 7][(firstDayOffset + tday - 1) %
                    7];
            todayCell.setForeground(todayColor);
            selectedCell = dayCells[(firstDayOffset + d - 1) / 7][(firstDayOffset + d - 1) % 7];
            selectedCell.setForeground(Color.black);
            selectedCell.setSelected(true);
        }
    }

    int getDateValue() {
        // Uses selectedDay rather than day, and turns the month back into one-based form.
        return year * 10000 + (month + 1) * 100 + selectedDay;
    }

}
