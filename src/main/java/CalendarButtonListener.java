/*
 * Opens a modal calendar seeded from the search dialog's selectedDate, kept as yyyymmdd with a
 * one-based month.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarButtonListener implements ActionListener {
    final DvrLiveViewer viewer;
    final RemoteSearchDialog dialog;

    CalendarButtonListener(RemoteSearchDialog dialog, DvrLiveViewer viewer) {
        this.dialog = dialog;
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        int year = dialog.selectedDate / 10000;
        // Turned into the zero-based month CalendarDialog expects; a selectedDate of 0 gives year
        // 0, month -1 and day 0, which opens the calendar on today.
        int month = (dialog.selectedDate % 10000) / 100 - 1;
        int day = dialog.selectedDate % 100;

        CalendarDialog d = new CalendarDialog(dialog, year, month, day, dialog.viewer.findParentFrame());
        d.setVisible(true);
    }
}
