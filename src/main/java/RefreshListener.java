import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// fast rewind, then refresh the play status
class RefreshListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    RefreshListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.fastRewind();
        // Status is refreshed after the fast rewind so it shows the new state.
        viewer.updatePlayStatus();
    }
}
