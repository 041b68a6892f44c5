import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Two titled sections, each with a row per device: row 0 (device 1) on the left, row 1 (device 2)
 * on the right. The first section has two lines a row (setMessage1, setMessage1Ext), the second
 * one (setMessage2).
 */
class HelpCanvas extends Canvas
{
  private String title1;
  private String title2;
  String[] message1 = {"", ""};
  String[] message1Ext = {"", ""};
  String[] message2 = {"", ""};

  public HelpCanvas(String title1, String title2)
  {
    this.title1 = title1;
    this.title2 = title2;
  }

  public void setMessage1(String text, int row)
  {
    message1[row] = text;
    repaint();
  }

  public void setMessage1Ext(String text, int row)
  {
    message1Ext[row] = text;
    repaint();
  }

  public void setMessage2(String text, int row)
  {
    message2[row] = text;
    repaint();
  }

  public void paint(Graphics g)
  {
    FontMetrics fm = g.getFontMetrics();
    int line = fm.getHeight();
    int y = line;
    drawCentered(g, title1, y);
    drawRows(g, message1, y += line);
    drawRows(g, message1Ext, y += line);
    drawCentered(g, title2, y += line + line / 2);
    drawRows(g, message2, y += line);
  }

  private void drawCentered(Graphics g, String text, int y)
  {
    g.drawString(text, (getWidth() - g.getFontMetrics().stringWidth(text)) / 2, y);
  }

  private void drawRows(Graphics g, String[] texts, int y)
  {
    g.drawString(texts[0], 2, y);
    g.drawString(texts[1],
      getWidth() - 2 - g.getFontMetrics().stringWidth(texts[1]), y);
  }
}
