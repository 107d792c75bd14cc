import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    SecondAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent e) {
        this.viewer.turnAudioOff();
    }
}
