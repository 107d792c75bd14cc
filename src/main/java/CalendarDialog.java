/*
 * Modal picker showing a CalendarPanel that highlights the viewer's recordDates, with OK and
 * Cancel buttons wired to listeners that either write the choice back or discard it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;

class CalendarDialog extends Dialog {
    final RemoteSearchDialog dialog;

    public CalendarDialog(RemoteSearchDialog dialog, int year, int month, int day, Frame frame) {
        super(frame, "Calendar..", true);
        this.dialog = dialog;
        // Re-encodes the incoming zero-based month as yyyymmdd, so selectedDate is normalised even
        // if the user later cancels.
        dialog.selectedDate = year * 10000 + (month + 1) * 100 + day;
        setLayout(new BorderLayout());
        CalendarPanel calendar;
        // Year 0 means no date was set, so the panel opens on today instead.
        if (year == 0)
            calendar = new CalendarPanel(dialog.viewer.recordDates);
        else
            calendar = new CalendarPanel(year, month, day, dialog.viewer.recordDates);
        add("Center", calendar);
        Panel p1 = new Panel();
        Button okButton;
        p1.add(okButton = new Button("OK"));
        okButton.addActionListener(new CalendarOkListener(this, dialog, calendar));
        Button cancelButton;
        p1.add(cancelButton = new Button("Cancel"));
        cancelButton.addActionListener(new CalendarCancelListener(this, dialog));
        add("South", p1);
        pack();
        dialog.viewer.centerWindow(this, frame);
    }
}
