/*
 * While the mouse is held on the scrollbar, sends controlPtz command 5 with the value it has at
 * press time; release sends command 1 with zero arguments.
 */
import java.awt.Scrollbar;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScrollThirdPressListener extends MouseAdapter {
    final DvrLiveViewer viewer;
    final Scrollbar scrollbar;
    final PtzDialog owner;

    ScrollThirdPressListener(PtzDialog owner, DvrLiveViewer viewer, Scrollbar scrollbar) {
        super();
        this.owner = owner;
        this.viewer = viewer;
        this.scrollbar = scrollbar;
    }


    @Override
    public void mousePressed(MouseEvent event) {
	owner.viewer.controlPtz(5, scrollbar.getValue(), 0);
    }
    @Override
    public void mouseReleased(MouseEvent event) {
	owner.viewer.controlPtz(1, 0, 0);
    }
}
