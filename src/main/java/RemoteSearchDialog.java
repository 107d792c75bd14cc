/*
 * Modal search dialog for picking a date and an hh:mm:ss time, with the viewer's playbackStart and
 * playbackEnd shown as Earliest and Latest labels. It seeds its state from the viewer's last frame
 * time, or from playbackStart when there is no last frame, and pushes the same time into the
 * viewer's scrollbar and time label. selectedDate (yyyymmdd) and selectedTime (hhmmss) are shared
 * with the calendar and time listeners, and PlayButtonListener turns them into the viewer's seek
 * target.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

class RemoteSearchDialog extends Dialog {
    Choice hourChoice;
    Choice minuteChoice;
    Choice secondChoice;
    Button dateButton;
    /**
     * yyyymmdd with a one-based month; CalendarDialog and CalendarOkListener rewrite it.
     */
    int selectedDate = 0;
    /**
     * hhmmss packed as hour*10000 + minute*100 + second, so 13:05:09 is 130509.
     */
    int selectedTime = 0;
    /**
     * A single listener instance is shared by all three time Choices.
     */
    ItemListener itemListener = new SearchTimeItemListener(this);
    final DvrLiveViewer viewer;

    public RemoteSearchDialog(DvrLiveViewer viewer, Frame parent) {
        super(parent, "Remote Search..", true);
        this.viewer = viewer;
        int i;
        Label earliestData = new Label(viewer.dateTimeFormat.format(viewer.playbackStart));
        Label latestData = new Label(viewer.dateTimeFormat.format(viewer.playbackEnd));
        SimpleDateFormat dd = new SimpleDateFormat(" yyyy/MM/dd ");
        Calendar cal = GregorianCalendar.getInstance();

        // With no last frame, the seed is playbackStart with seconds dropped, so selectedTime ends
        // in 00 and the label uses minuteFormat.
        if (viewer.lastFrameTime == null) {
	        dateButton = new Button(dd.format(viewer.playbackStart));
	        cal.setTime(viewer.playbackStart);
	        selectedTime = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE)
	                * 100;
	        // The scrollbar takes seconds since midnight; 13:05 gives 13*3600 + 5*60 = 47100.
	        viewer.timeScrollbar.setValue(cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60);
	        viewer.timeLabel.setText(viewer.minuteFormat.format(viewer.playbackStart));
        }
        else {
	        dateButton = new Button(dd.format(viewer.lastFrameTime));
	        cal.setTime(viewer.lastFrameTime);
	        // Seconds are kept here: 13:05:09 packs to 130509 and sets the scrollbar to 47109.
	        selectedTime = cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE)
	                * 100 + cal.get(Calendar.SECOND);
	        viewer.timeScrollbar.setValue(cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
	        viewer.timeLabel.setText(viewer.shortTimeFormat.format(viewer.lastFrameTime));
        }
        // Read from cal after either branch, so the date matches whichever time seeded it; the
        // month is made one-based.
        selectedDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
        GridBagConstraints gbc = new GridBagConstraints();

        // Rows 0 to 4 hold earliest, latest, date, time and the button panel; each row puts a
        // fixed-width label in column 0 and lets the REMAINDER cell stretch.
        setLayout(new GridBagLayout());
        gbc.weightx = 0.2;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        add(new Label("Earliest Data:"), gbc);
        gbc.weightx = 1.0;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(earliestData, gbc);
        gbc.weightx = 0.2;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        add(new Label("Latest Data:"), gbc);
        gbc.weightx = 1.0;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(latestData, gbc);
        gbc.weightx = 0.2;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        add(new Label("Select date: "), gbc);
        gbc.weightx = 1.0;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(dateButton, gbc);
        // Anchor goes back to CENTER so the WEST anchor applies only to the date button.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.2;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        add(new Label("Select time: "), gbc);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        add(hourChoice = new Choice(), gbc);
        add(minuteChoice = new Choice(), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(secondChoice = new Choice(), gbc);
        // Each item's index equals the number shown, which SearchTimeItemListener relies on when
        // it reads getSelectedIndex.
        for (i = 0; i < 24; i++) hourChoice.addItem(Integer.toString(i));
        hourChoice.select(cal.get(Calendar.HOUR_OF_DAY));
        for (i = 0; i < 60; i++) {
	        minuteChoice.addItem(Integer.toString(i));
	        secondChoice.addItem(Integer.toString(i));
        }
        hourChoice.addItemListener(itemListener);
        minuteChoice.addItemListener(itemListener);
        secondChoice.addItemListener(itemListener);
        minuteChoice.select(cal.get(Calendar.MINUTE));
        // selectedTime is hhmmss, so the seconds are its last two decimal digits
        secondChoice.select(selectedTime % 100);

        Panel p1 = new Panel(new GridLayout(1, 2));
        Button playButton = new Button("Play");
	    Button cancelButton = new Button("Cancel");
        p1.add(playButton);
	    p1.add(cancelButton);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(p1, gbc);
        setSize(360, 200);
        viewer.centerWindow(this, parent);

        dateButton.addActionListener(new CalendarButtonListener(this, viewer));
        playButton.addActionListener(new PlayButtonListener(this, viewer));
        cancelButton.addActionListener(new CancelButtonListener(this, viewer));
    }
}
