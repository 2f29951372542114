/*
 * Shows one of four tables derived from a Machine: the next-state map by state name, the same map
 * by state code, the state-code assignment, or the excitation rows built from each path mask. The
 * nested model computes every cell once in its constructor, after asking the machine to encode its
 * states, so the table is a snapshot. Only the assignment table is editable, and its edits are
 * written back into the machine.
 */
package BrideTo;

import StateMachine.BitMask;
import StateMachine.FlipFlop;
import StateMachine.Machine;
import StateMachine.Path;
import StateMachine.State;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class Tables extends JTable
{
  /**
   * Type codes passed to the constructor. Their order matters, because getCellRenderer treats any
   * value below TABLE_ASSIGN as a table with a label column.
   */
  public static final int TABLE_MAP = 0;
  public static final int TABLE_TRANSITION = 1;
  public static final int TABLE_ASSIGN = 2;
  public static final int TABLE_EXCITATION = 3;

  private int type;

  public Tables( int type, Machine FSA )
  {
    super( new MapTableModel( type, FSA) );
    this.type = type;
  }

  public TableCellRenderer getCellRenderer(int row, int column)
  {
    TableCellRenderer cell = null;

    // type < TABLE_ASSIGN means the map or transition table. Their first column holds row labels
    // and is drawn like a header.
    if ( ((column == 0) && (type < TABLE_ASSIGN) ) )
    {
      return getTableHeader().getDefaultRenderer();
    }
    else
    {
      // For other cells, the renderer's component is coloured for this cell before it is returned:
      // orange on cells holding Indefinido, white on all others.
      cell = super.getCellRenderer(row, column);
      Component comp = cell.getTableCellRendererComponent(this, null, false,
                                     false, row, column);

      if ( getValueAt(row,column).equals("Indefinido") )
      {
        comp.setBackground(Color.orange);
        comp.setForeground(Color.black);
      }
      else
      if ( getValueAt(row,column).equals("-") )
      {
        comp.setBackground(Color.white);
        comp.setForeground( Color.black );
      }
      else
      {
        comp.setBackground( Color.white );
        comp.setForeground( Color.black );
      }
    }
    return super.getCellRenderer(row, column);
  }

  public boolean getRowSelectionAllowed()
  {
    return false;
  }

  /**
   * Holds Header and Data as plain arrays filled once in the constructor. The row and column
   * counts come from their sizes.
   */
  static class MapTableModel extends AbstractTableModel
  {
    String[] Header;
    String[][] Data;
    private int type;

    private Machine FSA;

    public MapTableModel( int ttype, Machine FSA)
    {
        this.type = ttype;
        this.FSA = FSA;
        // Encoding first gives each state a code, which the transition, assignment and excitation
        // tables read.
        FSA.doEncoding();

        switch(type)
        {

          case TABLE_MAP: 
                          Header = FSA.getInputCombination() ;
                          Data = new String[FSA.countStates()][Header.length];

                          for(int i = 0 ; i < FSA.countStates(); i++ )
                          {
                            State st = FSA.getState(i);
                            Data[i][0] = (type == TABLE_MAP ? st.getName() : st.getStateCode() );

                            // Column 0 holds the state label, so input column j + 1 is matched
                            // against Header[j + 1], and Header[0] is never matched.
                            for(int j = 0 ; j < (Header.length - 1) ; j++ )
                            {
                              Path p;

                              // A cell shows " - " when the state has no path matching the input,
                              // and Indefinido when the state reports a collision for that match.
                              // Otherwise it shows the target state's name.
                              if((p = st.match(Header[j + 1])) == null)
                              {
                                Data[i][j + 1] = " - ";
                                continue;
                              }

                              if( st.lastMatchColision())
                              {
                                Data[i][j + 1] = "Indefinido";
                                continue;
                              }

                              Data[i][j + 1] = (type == TABLE_MAP ? p.getState().getName() : p.getState().getStateCode() );
                            }
                          }
                        break;

          // Runs the same loop as the map, but because type is TABLE_TRANSITION each ternary picks
          // state codes instead of names, for both the row label and the target.
          case TABLE_TRANSITION:
                          Header = FSA.getInputCombination() ;
                          Data = new String[FSA.countStates()][Header.length];

                          for(int i = 0 ; i < FSA.countStates(); i++ )
                          {
                            State st = FSA.getState(i);
                            Data[i][0] = (type == TABLE_MAP ? st.getName() : st.getStateCode() );

                            for(int j = 0 ; j < (Header.length - 1) ; j++ )
                            {
                              Path p;

                              if((p = st.match(Header[j + 1])) == null)
                              {
                                Data[i][j + 1] = " - ";
                                continue;
                              }

                              if( st.lastMatchColision())
                              {
                                Data[i][j + 1] = "Indefinido";
                                continue;
                              }

                              Data[i][j + 1] = (type == TABLE_MAP ? p.getState().getName() : p.getState().getStateCode() );
                            }
                          }
                        break;
          // One row per state, holding its name and its code. Only this table's cells are
          // editable.
          case TABLE_ASSIGN: Header = new String[] {"Estado","Codificação"};
                             Data = new String[FSA.countStates()][2];

                             for(int i = 0; i < FSA.countStates() ; i++)
                             {
                               State st = FSA.getState(i);
                               Data[i][0] = st.getName();
                               Data[i][1] = st.getStateCode();
                             }
                           break;
          
          case TABLE_EXCITATION: 
                            boolean ismealy = (FSA.getMealyOutputSize() > 0);
                            String mask, out;

                            FlipFlop flop = FlipFlop.create( FSA.getFlipFlopType() );

                            Header = new String[] { "Estado", "Entrada", "Próximo", "Saida" };
                            // The first pass counts every mask on every path, so Data gets exactly
                            // one row per mask. For example, paths holding 2 and 3 masks give 5
                            // rows. full is then reset and reused as the row cursor.
                            int full = 0;
                            for(int i = 0; i < FSA.countStates(); i++ )
                            {
                              Vector path = FSA.getState(i).getPaths();
                              for(int j = 0; j < path.size(); j++ )
                                full += ((Path) path.elementAt(j)).MaskCount();
                            }
                            
                            Data = new String[full][4];

                            full = 0;
                            for(int i = 0; i < FSA.countStates(); i++ )
                            {
                              State st = FSA.getState(i);
                              Vector path = st.getPaths();

                              for(int j = 0; j < path.size(); j++ )
                              {
                                Path p = (Path) path.elementAt(j);
                                for(int k = 0; k < p.MaskCount(); k++ )
                                {
                                  mask = p.getMask(k);
                                  out = "";

                                  // With Mealy outputs a mask reads input/output. For example,
                                  // "10/1" splits into mask "10" and out "1".
                                  if ( ismealy )
                                  {
                                    out = mask.substring( mask.indexOf('/')+1 );
                                    mask = mask.substring( 0, mask.indexOf('/') );
                                  }

                                  Data[full][0] = st.getStateCode();
                                  Data[full][1] = mask;
                                  // Holds what the flip-flop of the machine's chosen type needs in
                                  // order to move from the current state's code to the target's
                                  // code.
                                  Data[full][2] = flop.transition(st.getStateCode(), p.getState().getStateCode());
                                  // Joins the state's Moore output with the path's Mealy part,
                                  // which is empty for a machine without Mealy outputs.
                                  Data[full][3] = st.getOutput() + out;
                                  full++;
                                 }
                              }
                           }
   
        }
    }
  public String getColumnName(int columnIndex ){ return Header[columnIndex]; }
  public boolean isCellEditable(int row , int col)
  {
    if(type == TABLE_ASSIGN) return true;
    else return false;
  }
  public Object getValueAt(int rowIndex, int columnIndex ){ return Data[rowIndex][columnIndex]; }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    String val = (String)aValue;

    // Column 1 accepts only a valid BitMask with the same length as the current code. Column 0
    // rejects a name already used by another state.
    if (  ( columnIndex == 1 ) &&
          ( (!BitMask.isValid( val )) || ( val.length() != ((String)getValueAt( rowIndex, columnIndex )).length() ) ) ) return;

    for( int i = 0 ; i < FSA.countStates(); i++ )
    {
      if (columnIndex == 0 )
      {
        if ( rowIndex != i )
          if ( val.equals( FSA.getState(i).getName() ) ) return;
      }
      else
      {
       // If another state already holds the new code, the two codes are swapped. For example, row
       // 0 has 01, row 2 has 10, and row 0 is set to 10: state 2 first gets 01 and its cell is
       // refreshed, then state 0 gets 10.
       if ( rowIndex != i )
         if ( val.equals( FSA.getState(i).getStateCode() ) )
         {
           FSA.getState(i).setStateCode( Data[rowIndex][columnIndex] );
           Data[i][columnIndex] = Data[rowIndex][columnIndex];
           fireTableCellUpdated( i , columnIndex );
         }
       }
   }

    if(columnIndex == 0) FSA.getState( rowIndex ).setName( val );
    else
    {
      FSA.getState( rowIndex ).setStateCode( val );
      // encoding chosen by the user
      FSA.setEncodingType( Machine.ENCODING_USER_DEFINED );
    }
    
    // The model array is updated too, because getValueAt reads Data rather than the machine.
    Data[rowIndex][columnIndex] = val;
    fireTableCellUpdated( rowIndex, columnIndex );
  }
  public int getRowCount(){ return Data.length; }
  public int getColumnCount(){ return Header.length; }
  }
}
