/*
 * Issues forward playback on the viewer, then calls updatePlayStatus once the play command has
 * run.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// forward playback
class StartListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    StartListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.playForward();
        viewer.updatePlayStatus();
    }
}
