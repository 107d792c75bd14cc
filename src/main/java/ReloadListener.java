/*
 * Asks the viewer to rewind, then calls updatePlayStatus so the status is read after the rewind.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// rewind, then refresh the play status
class ReloadListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ReloadListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.rewind();
        viewer.updatePlayStatus();
    }
}
