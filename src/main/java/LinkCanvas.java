import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * The link line, from the right edge of device 1's picture to device 2's picture.
 */
class LinkCanvas extends Canvas
{
  // Width of the device picture that the canvas starts under.
  private static final int PICTURE_WIDTH = 32;

  public void paint(Graphics g)
  {
    g.setColor(Color.black);
    g.fillRect(PICTURE_WIDTH, getHeight() / 2 - 1, getWidth() - PICTURE_WIDTH, 3);
  }
}
