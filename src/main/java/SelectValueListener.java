/*
 * When the year choice changes, parses the selected item's text as the panel's year and calls
 * refresh; text that isn't a whole number throws NumberFormatException.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectValueListener implements ItemListener {
  
  final CalendarPanel owner;
  
  SelectValueListener(CalendarPanel p) {
    
    owner = p;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {
    int index = owner.yearChoice.getSelectedIndex();
    if (index >= 0) {
      owner.year = Integer.parseInt(owner.yearChoice.getSelectedItem().toString());
      owner.refresh();
    }
  }
}
