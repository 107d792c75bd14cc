import java.awt.Scrollbar;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzPressAdapter extends MouseAdapter {
    final DvrLiveViewer viewer;
    final Scrollbar speedBar;
    final PtzDialog dialog;
    
    PtzPressAdapter(final PtzDialog dialog_, final DvrLiveViewer viewer_, final Scrollbar sbSpeed) {
        this.dialog = dialog_;
        this.viewer = viewer_;
        this.speedBar = sbSpeed;
    }
    
    public void mousePressed(final MouseEvent e) {
        this.dialog.viewer.controlPtz(2, this.speedBar.getValue(), 0);
    }
    
    public void mouseReleased(final MouseEvent e) {
        this.dialog.viewer.controlPtz(1, 0, 0);
    }
}
