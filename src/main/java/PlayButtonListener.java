/*
 * Starts playback from the date and time chosen in the search dialog, then hides the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayButtonListener implements ActionListener {
    final DvrLiveViewer viewer;
    final RemoteSearchDialog dialog;

    PlayButtonListener(RemoteSearchDialog dialog, DvrLiveViewer viewer) {
        this.dialog = dialog;
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Mode 2 first gets a forward play state whose second argument inverts realtimeFlag: 0
        // gives 1, any other value gives 0.
        if (dialog.viewer.playbackMode == 2) {
            dialog.viewer.setPlayState(DvrLiveViewer.PLAY_FORWARD,
                    (dialog.viewer.realtimeFlag == 0) ? 1 : 0);
        }
        dialog.viewer.playbackMode = 1;
        // The packed yyyymmdd date and hhmmss time are combined into seekTarget before
        // startPlayback is called.
        dialog.viewer.seekTarget = RecordBuffer.parseDate(dialog.selectedDate, dialog.selectedTime);
        dialog.viewer.startPlayback();
        dialog.setVisible(false);
    }
}
