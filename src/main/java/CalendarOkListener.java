/*
 * On OK, copies the panel's chosen date into the search dialog's selectedDate, relabels the date
 * button and closes the calendar.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarOkListener implements ActionListener {
    final RemoteSearchDialog dialog;
    final CalendarPanel calendar;
    final CalendarDialog calendarDialog;

    CalendarOkListener(CalendarDialog calendarDialog, RemoteSearchDialog dialog,
                       CalendarPanel calendar) {
        this.calendarDialog = calendarDialog;
        this.dialog = dialog;
        this.calendar = calendar;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        calendarDialog.dialog.selectedDate = calendar.getDateValue();
        // Parts are not zero-padded, so month 3 and day 5 show as year/3/5, unlike the padded
        // yyyy/MM/dd label the search dialog starts with.
        String dateText =
                "" + calendarDialog.dialog.selectedDate / 10000 + "/" + calendarDialog.dialog.selectedDate % 10000
                        / 100 + "/" + calendarDialog.dialog.selectedDate % 100;

        calendarDialog.dialog.dateButton.setLabel(dateText);
        calendarDialog.dispose();
    }
}
