/*
 * Rebuilds the search dialog's hhmmss selectedTime whenever any of the three time Choices changes.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchTimeItemListener implements ItemListener {
    final RemoteSearchDialog dialog;

    SearchTimeItemListener(RemoteSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // The current parts are decoded first, so a Choice with no selection (index -1) keeps its
        // old value.
        int hour = dialog.selectedTime / 10000;
        int minute = (dialog.selectedTime % 10000) / 100;
        int second = dialog.selectedTime % 100;
        int index;

        if ((index = dialog.hourChoice.getSelectedIndex()) >= 0) {
            hour = index;
        }
        if ((index = dialog.minuteChoice.getSelectedIndex()) >= 0) {
            minute = index;
        }
        if ((index = dialog.secondChoice.getSelectedIndex()) >= 0) {
            second = index;
        }
        // Indices equal values, so hour 13, minute 5 and second 9 pack to 130509.
        dialog.selectedTime = hour * 10000 + minute * 100 + second;
    }
}
