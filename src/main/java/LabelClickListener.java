/*
 * Mouse handler that makes a nonempty calendar cell the panel's only selection. It unmarks the
 * previous cell, marks this one and stores its text, parsed as an integer, as the selected day.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LabelClickListener extends MouseAdapter {

  final LabelButton label;
  final CalendarPanel owner;

  LabelClickListener(LabelButton l, CalendarPanel p) {
    label = l;
    owner = p;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    if (label.text.length() > 0) {
      if (label.owner.selectedCell != null) {
        label.owner.selectedCell.setSelected(false);
      }
      label.setSelected(true);
      label.owner.selectedCell = label;
      label.owner.selectedDay = Integer.parseInt(label.text);
    }
  }
}
