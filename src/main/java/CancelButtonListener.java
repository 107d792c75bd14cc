/*
 * Cancel in the search dialog: when playbackMode is 1 it calls restorePlayState(1), otherwise it
 * shows the live-view status message; either way the dialog is only hidden, not disposed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final DvrLiveViewer viewer;
    final RemoteSearchDialog dialog;

    CancelButtonListener(RemoteSearchDialog dialog, DvrLiveViewer viewer) {
        this.dialog = dialog;
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (dialog.viewer.playbackMode == 1) {
            dialog.viewer.restorePlayState(1);
        } else {
            dialog.viewer.showStatus(DvrLiveViewer.STATUS_LIVE_VIEW, "Playback canceled, back to live view...");
        }
        dialog.setVisible(false);
    }
}
