import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    FirstAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent e) {
        this.viewer.turnAudioOn();
    }
}
