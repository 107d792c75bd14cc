/*
 * Flips the viewer's pause state and only then calls updatePlayStatus, so the status is read after
 * the toggle.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// pause toggle
class ApplyListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ApplyListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.togglePause();
        viewer.updatePlayStatus();
    }
}
