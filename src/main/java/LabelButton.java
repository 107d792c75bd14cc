/*
 * Calendar cell drawn as a filled box with centered text and a light gray border. When it is
 * selected, a two-pixel inner frame in the owning panel's weekday color is added. The setters for
 * text, colors and selection store the value and repaint. Only cells built as clickable get a
 * LabelClickListener, which moves the selection through the owning panel.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

final class LabelButton extends Canvas {

  Color background;
  Color foreground;
  String text;
  boolean selected = false;
  final Font normalFont = new Font("Arial Rounded MT Bold", Font.PLAIN, 14);
  final Font italicFont = new Font("Arial Rounded MT Bold", Font.ITALIC, 14);
  /**
   * Supplies the color of the selection frame and, through the click listener, the shared
   * selection state.
   */
  final CalendarPanel owner;

  @Override
  public Color getBackground() {
    return background;
  }

  @Override
  public Color getForeground() {
    return foreground;
  }

  @Override
  public void setBackground(Color c) {
    background = c;
    repaint();
  }

  @Override
  public void setForeground(Color c) {
    foreground = c;
    repaint();
  }

  public void setText(String s) {
    text = s;
    repaint();
  }

  public String getText() {
    return text;
  }
  java.awt.event.ActionListener clickListener = null;

  public void setClickListener(ActionListener listener) {
    clickListener = listener;
  }

  public LabelButton(CalendarPanel panel, String label, Color c, boolean clickable) {
    owner = panel;
    // Cells start on the system window color whatever color is passed.
    background = SystemColor.window;
    foreground = c;
    text = label;
    if (clickable) {
      addMouseListener(new LabelClickListener(this, owner));
    }
  }

  public void setSelected(boolean flag) {
    selected = flag;
    repaint();
  }

  public LabelButton(CalendarPanel p, String txt) {
    this(p, txt, Color.black, false);
  }

  @Override
  public void paint(Graphics g) {
    g.setFont(normalFont);
    Dimension sz = this.getSize();
    FontMetrics fm = g.getFontMetrics();
    g.setColor(background);
    g.fillRect(0, 0, sz.width, sz.height);
    g.setColor(Color.lightGray);
    g.drawRect(0, 0, sz.width, sz.height);
    g.setColor(foreground);
    // Centers the text. Example: a 40x30 cell, text 20 wide, font height 16 and ascent 13 draws at
    // x=(40-20)/2=10 and baseline y=(30-16)/2+13=20.
    g.drawString(text, (sz.width - fm.stringWidth(text)) / 2, (sz.height - fm.getHeight()) / 2 + fm.getAscent());
    if (selected) {
      g.setColor(owner.weekdayColor);
      g.drawRect(1, 1, sz.width - 2, sz.height - 2);
      g.drawRect(2, 2, sz.width - 4, sz.height - 4);
    }

  }

  @Override
  public void update(Graphics g) {
    // Paints without clearing first, since paint fills the whole area anyway.
    paint(g);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(40, 30);
  }
}
