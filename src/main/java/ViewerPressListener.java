/*
 * A mouse press sends controlPtz command 1 with zero arguments, the same call the scroll listeners
 * make on release.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ViewerPressListener extends MouseAdapter {

    final DvrLiveViewer viewer;
    final PtzDialog owner;

    ViewerPressListener(PtzDialog owner, DvrLiveViewer viewer) {
        super();
        this.owner = owner;
        this.viewer = viewer;
    }
    @Override
    public void mousePressed(MouseEvent event) {
	owner.viewer.controlPtz(1, 0, 0);
    }
}
