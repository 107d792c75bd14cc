/*
 * On any change of the month choice, stores its zero-based index as the panel's month and calls
 * the panel's refresh.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectIndexListener implements ItemListener {
  
  final CalendarPanel owner;
  
  SelectIndexListener(CalendarPanel p) {
    
    owner = p;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {
    int index = owner.monthChoice.getSelectedIndex();
    if (index >= 0) {
      owner.month = index;
      owner.refresh();
    }
  }
}
