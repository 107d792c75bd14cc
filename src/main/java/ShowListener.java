/*
 * While connected, clears pending requests, enters playback mode and requests playback info. Only
 * then does it mark the viewer as transitioning.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// switches into playback mode
class ShowListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ShowListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.connectedFlag == 0) return;
        viewer.clearPending();
        viewer.startPlaybackMode();
        viewer.requestPlaybackInfo();
        viewer.transitioning = true;
    }
}
