/*
 * Calls showColorDialog(0) on each action, whether or not the viewer is connected.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// opens the color dialog
class GroupZeroListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    GroupZeroListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.showColorDialog(0);
    }
}
