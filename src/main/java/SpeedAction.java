import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpeedAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    SpeedAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent e) {
        if (this.viewer.selectedChannel < 0 && this.viewer.hoveredChannel >= 0) {
            EventQueue.invokeLater(new SpeedTask(this));
        }
        else if (this.viewer.selectedChannel == this.viewer.hoveredChannel) {
            this.viewer.showPtzDialog(1);
        }
    }
}
