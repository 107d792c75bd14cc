import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlaybackTest {
    ViewerDriver driver;
    DvrLiveViewer viewer;
    Calendar yesterday = Calendar.getInstance();

    @Before
    public void connect() throws Exception {
        driver = new ViewerDriver().connect();
        viewer = driver.viewer;
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 20);
        yesterday.set(Calendar.SECOND, 30);
    }

    @After
    public void close() {
        driver.close();
    }

    // job 12: the earliest and latest recording, a calendar with the recorded days, a date and time chosen
    @Test
    public void searchShowsTheRecordingsAndTakesADateAndTime() throws Exception {
        RemoteSearchDialog dialog = search();
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DATE, -2);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd 00:00:00").format(earliest.getTime()), ((Label) dialog.getComponent(1)).getText());
        assertTrue(((Label) dialog.getComponent(3)).getText().startsWith(today));
        assertEquals(new SimpleDateFormat(" yyyy/MM/dd ").format(earliest.getTime()), dialog.dateButton.getLabel());
        ViewerDriver.click(dialog.dateButton);
        CalendarDialog calendarDialog = (CalendarDialog) ViewerDriver.window(CalendarDialog.class, "Calendar..");
        CalendarPanel calendar = (CalendarPanel) calendarDialog.getComponent(0);
        for (int day = 0; day < 3; day++) {
            Calendar recorded = (Calendar) earliest.clone();
            recorded.add(Calendar.DATE, day);
            choose(calendar.yearChoice, calendar.yearChoice.getSelectedIndex() + recorded.get(Calendar.YEAR) - calendar.year);
            choose(calendar.monthChoice, recorded.get(Calendar.MONTH));
            assertEquals(calendar.highlightColor, cell(calendar, recorded.get(Calendar.DATE)).getBackground());
        }
        int highlighted = 0;
        for (LabelButton[] week : calendar.dayCells) {
            for (LabelButton cell : week) {
                highlighted += cell.getBackground() == calendar.highlightColor ? 1 : 0;
            }
        }
        assertEquals(Math.min(3, Calendar.getInstance().get(Calendar.DATE)), highlighted);
        ViewerDriver.click(ViewerDriver.button(calendarDialog, "Cancel"));
        choose(dialog, yesterday);
        assertEquals(yesterday.get(Calendar.YEAR) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.DATE),
                dialog.dateButton.getLabel());
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime())), dialog.selectedDate);
        assertEquals(102030, dialog.selectedTime);
    }

    // job 13: Play shows the recorded pictures from the chosen time, with its date and time in the clock
    @Test
    public void playsBackFromTheChosenTime() throws Exception {
        play(yesterday);
        String day = new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime());
        ViewerDriver.waitFor("the recorded time", () -> viewer.dateLabel.getText().startsWith(day + " 10:20:3")
                && viewer.timeLabel.getText().startsWith("10:20:3") && viewer.timeScrollbar.getValue() / 10 == 3723);
        assertTrue(driver.shows(5, 5, 4));
        assertTrue(viewer.timeScrollbar.isVisible());
    }

    @Test
    public void theEndOfTheRecordingsIsShown() throws Exception {
        play(Calendar.getInstance());
        ViewerDriver.waitFor("playback", () -> viewer.lastFrameTime != null);
        for (int i = 0; i < 4; i++) {
            ViewerDriver.click(viewer.fastForwardButton);
        }
        ViewerDriver.waitFor("the end", () -> driver.status().equals("Status: Playback has reached end of stream, try another date time"));
    }

    // job 14: rewind, pause, forward and fast forward with their status, and a jump by the time bar
    @Test
    public void controlsMoveTheRecordedClock() throws Exception {
        play(yesterday);
        ViewerDriver.waitFor("playback", () -> viewer.lastFrameTime != null);
        press(viewer.fastRewindButton, "Playback fast rewind at 2x", DvrLiveViewer.PLAY_FAST_REWIND, -1);
        press(viewer.stepBackButton, "Playback rewind..", DvrLiveViewer.PLAY_REWIND, -1);
        press(viewer.pauseButton, "Playback pause..", DvrLiveViewer.PLAY_PAUSE, 0);
        press(viewer.stepForwardButton, "Playback forward..", DvrLiveViewer.PLAY_FORWARD, 1);
        press(viewer.fastForwardButton, "Playback fast forward at 2x", DvrLiveViewer.PLAY_FAST_FORWARD, 1);
        press(viewer.fastForwardButton, "Playback fast forward at 4x", DvrLiveViewer.PLAY_FAST_FORWARD, 1);
        press(viewer.freezeButton, "Playback pause..", DvrLiveViewer.PLAY_PAUSE, 0);
        EventQueue.invokeAndWait(() -> {
            viewer.timeScrollbar.setValue(9 * 3600);
            viewer.timeScrollbar.dispatchEvent(new AdjustmentEvent(viewer.timeScrollbar,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 9 * 3600));
        });
        String day = new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime());
        assertEquals("Status: Jump to " + day + " 09:00:00", driver.status());
        ViewerDriver.waitFor("09:00", () -> viewer.dateLabel.getText().startsWith(day + " 09:00:0"));
        ViewerDriver.click(viewer.ptzButton);
        assertEquals("PTZ not available when playback\n Please try another in live mode..", ViewerDriver.alert());
    }

    // job 15: Back to live view hides the playback controls and the live grid returns; so does Cancel in the search
    @Test
    public void backToLiveView() throws Exception {
        play(yesterday);
        ViewerDriver.waitFor("playback", () -> viewer.lastFrameTime != null);
        ViewerDriver.click(viewer.liveViewButton);
        ViewerDriver.waitFor("live view", () -> viewer.playbackMode == 0 && !viewer.timeScrollbar.isVisible());
        assertEquals("Status: Changed to live view..", driver.status());
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        ViewerDriver.waitFor("live video", () -> viewer.dateLabel.getText().startsWith(today) && driver.shows(7, 7, 4));
        RemoteSearchDialog dialog = search();
        ViewerDriver.click(ViewerDriver.button(dialog, "Cancel"));
        ViewerDriver.waitFor("live view", () -> viewer.playbackMode == 0 && !viewer.liveViewButton.isVisible());
        assertEquals("Status: Playback canceled, back to live view...", driver.status());
        String shown = viewer.dateLabel.getText();
        ViewerDriver.waitFor("live video", () -> !viewer.dateLabel.getText().equals(shown));
    }

    RemoteSearchDialog search() {
        ViewerDriver.click(viewer.searchButton);
        return (RemoteSearchDialog) ViewerDriver.window(RemoteSearchDialog.class, "Remote Search..");
    }

    void play(Calendar when) throws Exception {
        RemoteSearchDialog dialog = search();
        choose(dialog, when);
        ViewerDriver.click(ViewerDriver.button(dialog, "Play"));
        ViewerDriver.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    // a date through the calendar, then a time through the choices
    static void choose(RemoteSearchDialog dialog, Calendar when) throws Exception {
        ViewerDriver.click(dialog.dateButton);
        CalendarDialog calendarDialog = (CalendarDialog) ViewerDriver.window(CalendarDialog.class, "Calendar..");
        CalendarPanel calendar = (CalendarPanel) calendarDialog.getComponent(0);
        choose(calendar.yearChoice, calendar.yearChoice.getSelectedIndex() + when.get(Calendar.YEAR) - calendar.year);
        choose(calendar.monthChoice, when.get(Calendar.MONTH));
        ViewerDriver.mouse(cell(calendar, when.get(Calendar.DATE)), MouseEvent.MOUSE_CLICKED, 5, 5, 1, false);
        ViewerDriver.click(ViewerDriver.button(calendarDialog, "OK"));
        ViewerDriver.waitFor("the calendar to close", () -> !calendarDialog.isShowing());
        EventQueue.invokeAndWait(() -> {
            dialog.hourChoice.select(when.get(Calendar.HOUR_OF_DAY));
            dialog.minuteChoice.select(when.get(Calendar.MINUTE));
        });
        choose(dialog.secondChoice, when.get(Calendar.SECOND));
    }

    static void choose(Choice choice, int index) throws Exception {
        EventQueue.invokeAndWait(() -> {
            choice.select(index);
            choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
        });
    }

    static LabelButton cell(CalendarPanel calendar, int day) {
        for (LabelButton[] week : calendar.dayCells) {
            for (LabelButton cell : week) {
                if (cell.getText().equals("" + day)) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    // presses a playback button: its state and status, and the recorded clock going that way (or standing)
    void press(java.awt.Button button, String status, int state, int direction) {
        ViewerDriver.click(button);
        ViewerDriver.waitFor(status, () -> driver.status().equals("Status: " + status) && viewer.playState == state);
        ViewerDriver.pause(500);
        Date before = viewer.lastFrameTime;
        ViewerDriver.waitFor("the clock to move " + direction, () -> Integer.signum(viewer.lastFrameTime.compareTo(before)) == direction);
        if (direction == 0) {
            ViewerDriver.pause(500);
            assertEquals(before, viewer.lastFrameTime);
        }
    }
}
