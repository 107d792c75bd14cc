/*
 * Close button for the PTZ dialog: disposes that dialog and sends no camera command.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {

    final DvrLiveViewer viewer;
    final PtzDialog owner;

    CloseButtonListener(PtzDialog owner, DvrLiveViewer viewer) {
        this.owner = owner;
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
	    owner.dispose();
    }
}
