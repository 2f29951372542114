/*
 * The arrowhead component for a path. paint turns three template points by the direction stored in
 * the path and draws two strokes from the tip. Hovering turns both the arrow and its path red. A
 * left-button press calls the path's invert, which moves the curve and this arrow.
 */
package BrideTo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

// The representation of the Target of a CADPath //
class CADTarget extends Component implements MouseListener, Serializable
  {
  private CADPath          path;
  private AffineTransform  trans;

  protected Color color    = CADPath.defaultColor;

  byte size                = 15;
  /**
   * Slots 0 to 2 hold template points and are never changed after construction; paint writes the
   * turned copies into slots 3 to 5.
   */
  private Point[] pts      = new Point[6];

  CADTarget(CADPath p)
    {
    setSize(size,size);
    addMouseListener(this);

    path     = p;
    trans    = new AffineTransform();

    // With size 15, (size/2)-2 is 5, so the templates are (5,0), (-5,5) and (-5,-5): a triangle
    // pointing along +x.
    pts[0] = new Point(((size/2)-2),0);
    pts[1] = new Point(-((size/2)-2),((size/2)-2));
    pts[2] = new Point(-((size/2)-2),-((size/2)-2));

    pts[3] = new Point(0,0);                        // Origin
    pts[4] = new Point(0,0);                        // Origin
    pts[5] = new Point(0,0);                        // Origin

    repaint();
    }

  public void paint(Graphics g)
    {
    trans.setToIdentity();

    // Moves the origin to the component's centre, (7,7) for size 15.
    trans.translate(size/2,size/2);

    double ang;

    // A self-loop uses the negated arc angle plus 25 degrees. Other paths subtract 40 degrees
    // multiplied by invert, so the tilt follows the side the curve bends to.
    if (path.S0==path.S1)
      ang = -path.angle + Math.toRadians(25);       // Self caminho foi ajustado para 25 graus
    else
      ang = path.angle - (Math.toRadians(40)*path.invert);  // Outros caminhos foram ajustados para 40 graus (depende ainda do signal invert ser positivo)

    trans.rotate(ang);
    // Writing into slots 3 to 5 leaves the templates alone, so repeated paints do not add rotation
    // on top of rotation.
    trans.transform(pts,0,pts,3,3);

    Graphics2D g2d = (Graphics2D)g;

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setStroke(new BasicStroke(3));
    g2d.setColor(color);

    // Only two edges are drawn, both from the tip pts[3], which gives a V shape.
    g2d.drawLine(pts[3].x,pts[3].y,pts[4].x,pts[4].y);
    g2d.drawLine(pts[5].x,pts[5].y,pts[3].x,pts[3].y);
    }

  public CADPath getPath()
    {
    return path;
    }

  public void mouseExited(MouseEvent e)
    {
    color       = CADPath.defaultColor;
    repaint();

    path.color  = CADPath.defaultColor;
    path.repaint();
    }

  public void mouseReleased(MouseEvent e)  {}

  public void mousePressed(MouseEvent e)
    {
    // Only a press that includes the left button cycles the path's invert state.
    if ((e.getModifiers() & java.awt.event.InputEvent.BUTTON1_MASK) == java.awt.event.InputEvent.BUTTON1_MASK)
        path.invert();
    }

  public void mouseClicked(MouseEvent e)   {}

  public void mouseEntered(MouseEvent e)
    {
    color       = Color.red;
    repaint();

    path.color  = Color.red;
    path.repaint();
    }

  }
