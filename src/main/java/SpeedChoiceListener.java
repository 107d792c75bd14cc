/*
 * On an action event, sends controlPtz command 26 with the selected index plus one, so the first
 * entry sends 1; with no selection (index -1) nothing is sent.
 */
import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpeedChoiceListener implements ActionListener {
    final DvrLiveViewer viewer;
    final Choice presetChoice;
    final PtzDialog owner;

    SpeedChoiceListener(PtzDialog owner, DvrLiveViewer viewer, Choice presetChoice) {
        this.owner = owner;
        this.viewer = viewer;
        this.presetChoice = presetChoice;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
	int preset = presetChoice.getSelectedIndex();

	if (preset >= 0) {
	    owner.viewer.controlPtz(26, 0, preset + 1);
	}
    }
}
