import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    SyncAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        if (this.viewer.selectedChannel < 0 && this.viewer.hoveredChannel >= 0) {
            EventQueue.invokeLater(new SyncTask(this));
        }
        else if (this.viewer.selectedChannel == this.viewer.hoveredChannel) {
            this.viewer.showColorDialog(0);
        }
    }
}
