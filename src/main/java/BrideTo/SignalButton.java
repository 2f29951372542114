/*
 * Defines a button that steps through the signals 0, 1 and X on each click and shows the current
 * one both as text and as a tinted oval. Its type decides whether X can be reached.
 */
package BrideTo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class SignalButton extends JButton implements ActionListener
{
  /**
   * The value and color arrays line up, so index selects both the text and the tint.
   */
  private static String[] value = {"0", "1", "X"};
  private static Color[] color = { new Color( 255, 0, 0, 80), new Color( 0, 95, 0, 80), new Color(160, 160, 160, 80)};
  public final static int NON_MASK_TYPE = 0, MASK_TYPE = 1;
  
  private int max_index;
  private int index;

  SignalButton( int btype )
  {
    // A non-mask button cycles 0, 1 and starts at 0. A mask button cycles X, 0, 1 and starts at X,
    // since (3 - 2) * 2 = 2.
    max_index = ( btype == NON_MASK_TYPE ? 2 : 3);
    this.index = (max_index - 2) * 2;
    
    this.setText( value[ index ] );
    this.addActionListener( this );
  }

  public String getSignal()
  {
    return value[index];
  }

  public void setSignal( char vec )
  {
    // Any character other than 0, 1 or X leaves the index unchanged.
    switch( vec )
    {
      case '0':
        index = 0;
        break;
      case '1':
        index = 1;
        break;
      case 'X':
        index = 2;
        break;
    }

    setText( value[index] );
  }

  public void paint( Graphics g ) 
  {
    super.paint( g );
    g.setColor( color[index] );
    g.fillOval( 2, 2, getWidth() - 4, getHeight() - 4 );
  }

  public void actionPerformed( ActionEvent event )
  {
    // The index wraps to 0 on reaching max_index, so a mask button goes from 1 back to 0.
    index++;
    if ( index == max_index ) index = 0;

    this.setText( value[ this.index ] );
    this.repaint();
  }
}
