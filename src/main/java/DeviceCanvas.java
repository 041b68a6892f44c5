/*
 * Paints one image stretched over the whole canvas and repaints whenever it is replaced; while
 * none is set, nothing is drawn.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The picture of one device.
 */
class DeviceCanvas extends Canvas
{
  private Image deviceGif;

  public void setDeviceGif(Image gif)
  {
    deviceGif = gif;
    repaint();
  }

  public void paint(Graphics g)
  {
    if (deviceGif != null)
      g.drawImage(deviceGif, 0, 0, getWidth(), getHeight(), this);
  }
}
