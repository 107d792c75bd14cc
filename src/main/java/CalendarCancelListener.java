/*
 * Closes the calendar on Cancel and leaves the date button label as it was; selectedDate keeps
 * whatever CalendarDialog's constructor already wrote into it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarCancelListener implements ActionListener {
    final RemoteSearchDialog dialog;
    final CalendarDialog calendarDialog;

    CalendarCancelListener(CalendarDialog calendarDialog, RemoteSearchDialog dialog) {
        this.calendarDialog = calendarDialog;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        calendarDialog.dispose();
    }
}
