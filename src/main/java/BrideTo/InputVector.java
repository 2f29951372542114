/*
 * Lays out a row of SignalButtons, all of one type, and converts their signals to a string and
 * back, one character per button in order.
 */
package BrideTo;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JPanel;

class InputVector extends JPanel
{
  private Vector but = new Vector();
  private int btype;

  InputVector( int vdim, int btype )
  {
    this.btype = btype;

    setLayout( new FlowLayout() );

    for( int i = 0; i < vdim ; i++ )
    {
      SignalButton b = new SignalButton( this.btype );

      but.add( b );
      add( b );
    }
  }

  /**
   * Grows by appending buttons at the end but shrinks by dropping buttons from the front. For
   * example, a row of 4 resized to 2 keeps the last two buttons.
   */
  public void setSize( int size )
  {
    int diff_size = Math.abs( size - but.size() );

    if ( size >= but.size() )
    {
      for(int i = 0 ; i < diff_size; i++)
      {
        SignalButton b = new SignalButton( btype );
        but.add( b );
        add( b );
      }
      return;
    }
    
    for( int i = 0 ; i < diff_size ; i++ )
    {
      Component b = (Component)(but.elementAt( 0 ));

      but.remove( 0 );
      remove( b );
    }
  }

  /**
   * Concatenates each button's signal, so the string length equals the number of buttons.
   */
  public String getVector()
  {
    String vector = "";

    for(int i = 0 ; i < but.size() ; i++ )
      vector += ((SignalButton)but.elementAt(i)).getSignal();

    return vector;
  }

  /**
   * Sets button i from character i after upper-casing, so a lowercase x is read as X.
   */
  public void setVector( String vec )
  {
    char c;
    vec = vec.toUpperCase();
    for(int i = 0 ; i < vec.length() ; i++ )
    {
      c = vec.charAt(i);
      ((SignalButton)but.elementAt(i)).setSignal(c);
    }
 }
}
