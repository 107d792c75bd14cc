/*
 * Canvas that draws one image at its top-left corner; refresh repaints it immediately through a
 * fresh Graphics context instead of waiting for the AWT paint cycle.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

final class ImageCanvas extends Canvas {

  Image image;

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(800, 500);
  }

  public ImageCanvas(Image image) {
    this.image = image;
  }

  @Override
  public void paint(Graphics g) {

    g.drawImage(image, 0, 0, this);
  }

  @Override
  public void update(Graphics g) {
    // Skips the default background clear before painting.
    paint(g);
  }

  public void refresh() {
    Graphics g = getGraphics();
    if (g != null) {
      update(g);
      g.dispose();
    }
  }
}
