package BrideTo;

import StateMachine.Path;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

public class CADPath extends Path
  {
  public static final Color defaultColor = new Color(0x8080E0);
  public static final Color activeColor  = Color.green;

  private static Font    font = new Font("Monospaced",Font.BOLD,12);

  protected static int min_width  = 0;
  protected static int min_height = 0;

  static int id = 0;

  protected CADState S0;
  protected CADState S1;

  private   CADTarget T0;

  protected double  angle;
  private   Point   P0;
  private   Point   P1;
  private   Point   Pctrl;
  private   Point   Plbl;

  protected short   invert    = 1;
  private   AffineTransform trans;

  private   int     arcsize   = 0;

  public    Color   color     = defaultColor;

  // Creates a path from state p_S0 to state p_S1 //
  public CADPath(CADState p_S0, CADState p_S1)
    {
    S0   = p_S0;
    goalState  = p_S1;
    S1   = p_S1;

    P0   = new Point();
    P1   = new Point();
    Pctrl= new Point();
    Plbl = new Point();
    trans= new AffineTransform();

     // Target must be a Java AWT Component //
    T0   = new CADTarget(this);
    }

  public void invert()
    {
    invert++;

    if ( (S0 != S1) && (invert==2) )
      invert = -1;
    else
      if (invert == 5)
        invert = 1;

    recalcLocation();
    }

  public void setActive(boolean active)
    {
    if (active)
      {
      color       = activeColor;
      T0.color    = color;
      }
    else
      {
      color       = defaultColor;
      T0.color    = color;
      }

    T0.repaint();
    repaint();
    }

  public CADState getParentState()
    {
    return S0;
    }

  public CADTarget getTarget()
    {
    return T0;
    }


  protected static void calcFont(Graphics g, String str)
    {
    FontMetrics metrics = g.getFontMetrics();
    min_width   = 16 + metrics.stringWidth(str);
    min_height  = metrics.getHeight();
    }

  public void recalcLocation()
    {
      // Test can be carried only by g != null //
      if (getGraphics()!=null)
        {

        // Font metrics are recalculated when min_width was reset and there is a mask to measure //
        if ( (min_width==0) && (MaskCount()>0) )
          calcFont(getGraphics(),getMask(0));
        }

      if (S0 == S1)
        {       // Calcula posicionamento e rotação do  caminhos a absorção //
        int x,y;

        arcsize     = (int)(CADState.size/1.5);
        angle       = Math.toRadians(90 * invert);

        if (min_width!=0)
          setSize(arcsize+min_width+5,Math.max(arcsize,min_height*MaskCount()));
        else
          setSize(arcsize,arcsize);

        // Establish States labels location (left or right) //
        if ( (invert == 1) || (invert == 4) )
          {
          x      = S0.getX() - (getWidth() - (arcsize/2) );
          Plbl.x = 0;
          }
        else
          {
          x   = S0.getX() + (CADState.size - (arcsize/2));
          Plbl.x = arcsize + 5;
          }

        // Vertical placement (below or above the state) depends on the rotation //
        if ( (invert == 2) || (invert == 1) )
          y = S0.getY() + (CADState.size - (arcsize/2));
        else
          y = S0.getY() - (arcsize / 2);

        // Sets the location of this path //
        setLocation(x,y);

        // The target is placed by T0 componente which is painted on the side of created arc //
        T0.setLocation( (int)(getX() + (arcsize/2) + ((arcsize/2) * Math.cos(angle - Math.toRadians(110))) - (T0.size/2)),
                        (int)(getY() + (arcsize/2) - ((arcsize/2) * Math.sin(angle - Math.toRadians(110)))) - (T0.size/2)  );

        if ( (invert == 1) || (invert == 4) )
          T0.setLocation(T0.getX() + min_width+5, T0.getY() );

        repaint();
        return;
        }

      // For various S1 States - outgoing paths //
      // Create a set of points localized over a straight line //
      Point2D[] pts_source = new Point2D[8];
      Point from = S0.getLocation();
      Point to   = S1.getLocation();

      // Set initial variables //
      Point p0   = new Point(0,0);
      Point p1   = null;
      Point p2   = null;
      Point p3   = null;

      // Calcule coseno e seno de 45 graus //
      double cos = Math.cos(Math.toRadians(45));
      double sin = Math.sin(Math.toRadians(45));

      double px;
      double offset;

      offset   = ( (invert==0) ? (CADState.size) : (CADState.size * cos) );
      px       = ( (invert==0) ? (from.distance(to) - offset - 7) : (from.distance(to) - offset - 15) );

      p1  = new Point((int)Math.round(px),0);        // Create P1 in imaginary line;
      p2  = new Point((int)px/2,  (int)px/3 * invert);  // Create P2 in imaginary line;
      p3  = new Point((int)px/4,  (int)px/4 * invert);  // Create P3 in imaginary line;

      pts_source[0] = p0;
      pts_source[1] = p1;
      pts_source[2] = p2;
      pts_source[3] = p3;
      pts_source[4] = P0;
      pts_source[5] = P1;
      pts_source[6] = Pctrl;
      pts_source[7] = Plbl;

      // Rotaciona os pontos e ajusta conforme o tamanho do componente CADState //
      angle = Math.atan ( (double)(from.y - to.y) / (double)(from.x - to.x) );

      if (from.x>=to.x) angle += Math.PI;

      trans.setToIdentity();
      trans.rotate(angle);

      trans.translate(offset/2,CADState.size*sin/2*invert);
      trans.transform(pts_source,0,pts_source,0,4);

      int width  = Math.max( Math.max ( Math.max(p1.x,p0.x),p2.x),p3.x+min_width);
      int oX     = Math.min( Math.min ( Math.min(p1.x,p0.x),p2.x),p3.x);

      int height = Math.max ( Math.max( Math.max(p1.y,p0.y),p2.y),p3.y+(min_height*MaskCount()));
      int oY     = Math.min ( Math.min( Math.min(p1.y,p0.y),p2.y),p3.y);

      // Reposiciona o desenho desejado na origem //
      trans.setToIdentity();
      trans.translate(-oX,-oY);
      trans.transform(pts_source, 0, pts_source, 4, 4);

      // Arredonda a area do componente CADPath para um retangulo mínimo //
      setSize( (width-oX)+1, (height-oY)+1 );

      // Redimensiona e posiciona componente conforme dimensões desejadas //
      setLocation( from.x - P0.x + (CADState.size/2) + p0.x, from.y - P0.y + (CADState.size/2) + p0.y );

      // Posiciona o alvo desejado //
      T0.setLocation(getX() + P1.x - (T0.size/2), getY() + P1.y - (T0.size/2));

      // Para exibição em tela //
      repaint();
    }


  public void paint(Graphics g)
    {
    Graphics2D g2d = (Graphics2D)g;

    g.setFont(font);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setStroke(new BasicStroke(2));
    g.setColor(color);

    if (S0!=S1)
      {
      QuadCurve2D.Float quad = new QuadCurve2D.Float();
      quad.setCurve(P0.x, P0.y, Pctrl.x, Pctrl.y, P1.x, P1.y);
      g2d.draw(quad);
      }
    else      // Self destination path (drawArc Method - port) //
      {
      int k = 1;

      if ( (invert ==1) || (invert==4) )
        k = getWidth()-arcsize;

      g2d.drawArc(k,1,(int)(CADState.size/1.5)-2,(int)(CADState.size/1.5)-2,(int)Math.toDegrees(angle),240);
      }

    for (int i = 0;i<MaskCount();i++)
      g2d.drawString(getMask(i),Plbl.x,(int)(Plbl.y + (i + 0.7)*min_height));
    }
  }
