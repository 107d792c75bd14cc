import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpeedChoiceListener implements ActionListener {
    final DvrLiveViewer viewer;
    final Choice speedChoice;
    final PtzDialog owner;

    SpeedChoiceListener(PtzDialog owner, DvrLiveViewer viewer, Choice speedchoice) {
        this.owner = owner;
        this.viewer = viewer;
        this.speedChoice = speedchoice;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
	int speed = speedChoice.getSelectedIndex();

	if (speed >= 0) {
	    owner.viewer.controlPtz(26, 0, speed + 1);
	}
    }
}
