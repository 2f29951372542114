/*
 * A state drawn as a circle whose diameter comes from one static size shared by every state. color
 * is what paint draws, defaultColor is what the mouse-exit handler restores, and focusColor is
 * what the mouse-enter handler shows. setActive and setSelected overwrite all three. Each state
 * listens to its own mouse events to get this hover effect.
 */
package BrideTo;

import StateMachine.Path;
import StateMachine.State;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

public class CADState extends State implements MouseListener, Serializable
  {
  public static Color selectedColor = Color.yellow;
  public static Color activeColor   = Color.green;
  public static Color normalColor   = Color.blue;

  public    Color defaultColor = Color.blue;
  public    Color focusColor   = Color.red;
  public    Color color        = defaultColor;

  /**
   * Shared by all states and used by CADPath for path geometry. Kept between 1 and 127 by
   * adjustSize.
   */
  protected static byte size  = 50;

  static int id = 0;

  public CADState(int x, int y)
    {
    // (x, y) is the centre. For example, (100, 80) with size 50 gives a top-left corner of (75,
    // 55).
    setLocation(x - (size/2), y - (size/2));
    setSize(size,size);
    addMouseListener(this);
    }

  public int radius()
    {
    return size/2;
    }

  public static void adjustSize(int delta)
    {
    // A change that would leave the range is ignored: size 120 with delta 10 would give 130, so
    // size stays 120. Existing states pick up a new size on their next paint.
    if ( (size + delta > 0) && (size+delta<128) )
      size+=delta;
    }

  public void setFocus(boolean focused)
    {
    color = ( (focused) ? focusColor : defaultColor);
    repaint();
    }

  public void setActive(boolean active)
    {
    if (active)
      {
      color      = activeColor;
      // While active, hovering shows the same green, so there is no red highlight.
      focusColor = color;
      }
    else
      {
      color      = normalColor;
      focusColor = Color.red;
      }

    // Updating defaultColor makes mouse exit go back to the active or selected colour instead of
    // blue.
    defaultColor = color;
    repaint();
    }

  public void setSelected(boolean selected)
    {
    if (selected)
      {
      color      = selectedColor;
      focusColor = color;
      }
    else
      {
      color      = normalColor;
      focusColor = Color.red;
      }

    defaultColor = color;
    repaint();
    }

  public void addPath(Path path)
    {
    super.addPath(path);
    ((CADPath)path).recalcLocation();
    }

  public void paint(Graphics g)
    {
    Graphics2D g2d = (Graphics2D) g;

    // Resizes on every paint so that changes to the static size take effect.
    setSize(size,size);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_SPEED);
    g2d.setStroke(new BasicStroke(1.5f));
    g.setColor(color);
    // Using size-1 keeps the whole outline inside the component bounds.
    g.drawOval(0,0,size-1,size-1);

  g.setColor(Color.black);

  FontMetrics metrics = g.getFontMetrics();

  // Text is centred across the middle: the output is drawn below the centre and the name above it.
  // With radius 25 and a 20-pixel-wide string, x = 15.
  int x = (radius() - (metrics.stringWidth(getOutput())/2));
  g.drawString( getOutput(), x, (radius() + 10) );

  x = (radius() - (metrics.stringWidth(getName())/2));
  g.drawString( getName(), x, (radius()-5) );
  }

  public void mouseExited(MouseEvent e)
    {
    setFocus(false);
    }

  public void mouseReleased(MouseEvent e)  {}

  public void mousePressed(MouseEvent e)   {}

  public void mouseClicked(MouseEvent e)   {}

  public void mouseEntered(MouseEvent e)
    {
    setFocus(true);
    }


  }
