/*
 * Groups the application's modal dialogs as nested classes. The about box and the help box build,
 * centre and show themselves inside their constructors. The project dialog writes the input count
 * and the Moore and Mealy output counts into a Machine. The property dialog edits either a state's
 * name and Moore output or a path's list of input masks, and writes those edits straight into the
 * selected component. Each dialog centres itself over its parent frame after pack(), so its own
 * size is known when the offset is computed. The signal rows come from InputVector panels whose
 * lengths are taken from the Machine's counts.
 */
package BrideTo;

import StateMachine.BitMask;
import StateMachine.Machine;
import StateMachine.Path;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Dialogs
{
  /**
   * Modal about box. Because show() is called at the end of the constructor, the constructor does
   * not return until OK hides the dialog.
   */
  static class AboutDiag extends JDialog
  {
    JPanel Pnl = new JPanel(new BorderLayout() );
    JPanel P = new JPanel( new BorderLayout() ); 
    JLabel logo;
    JButton btnOK = new JButton("  OK  ");

    public AboutDiag(JFrame parent)
    {
      // The true argument makes the dialog modal.
      super(parent, "Sobre OrangeCAD", true);
      btnOK.setBackground(new Color(240, 160, 5) );

      logo = new JLabel("Desenvolvido por Autor Exemplo - Abril 2002");
      logo.setIcon(new ImageIcon( getClass().getResource( "/rsc/logo.ora" ) ));
      logo.setAlignmentX(0.5f);
      logo.setAlignmentY(1.0f);
      // The label holds both text and an icon, and these positions place the caption centred under
      // the image.
      logo.setHorizontalTextPosition(SwingConstants.CENTER);
      logo.setVerticalTextPosition(SwingConstants.BOTTOM);

      P.add(logo, BorderLayout.CENTER);
      P.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      P.setBackground( Color.orange);

      Pnl.setBackground(Color.orange);
      Pnl.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(20,20,20,20), BorderFactory.createEtchedBorder() ) );
      Pnl.add(P, BorderLayout.CENTER);
      Pnl.add(btnOK, BorderLayout.SOUTH);
      btnOK.setToolTipText("autor@mail.example");
      Pnl.add( new JLabel( new ImageIcon( getClass().getResource( "/rsc/title.ora" ) ) ),
               BorderLayout.NORTH);
      // Entering the inner panel swaps the label's icon and leaving it restores the first icon.
      // Pressing the middle button while Ctrl is held loads a third icon, which stays until the
      // pointer leaves.
      P.addMouseListener( new MouseAdapter()
      {
        public void mousePressed(MouseEvent event)
        {
          int m = MouseEvent.BUTTON2_MASK | MouseEvent.CTRL_MASK;
          // Both bits of m must be present, so a plain middle click, or Ctrl with another button,
          // leaves the icon unchanged.
          if ( (event.getModifiers() & m) == m )
            logo.setIcon(new ImageIcon( getClass().getResource( "/rsc/gori.ora" ) ));
        }
        public void mouseEntered(MouseEvent event)
        {
          logo.setIcon(new ImageIcon( getClass().getResource( "/rsc/orangeface.ora" ) ));
        }
        public void mouseExited(MouseEvent event)
        {
          logo.setIcon(new ImageIcon( getClass().getResource( "/rsc/logo.ora" ) ));
        }
      }
      );
      // OK only hides the dialog, which ends the modal show() at the end of the constructor.
      btnOK.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event) { hide(); }
      });

      getContentPane().add(Pnl);
      
      // pack() must come before setLocation so that getWidth and getHeight hold the packed size.
      // For example, a parent at x 100 that is 800 wide, with a dialog 300 wide, gives x = 100 +
      // (800 - 300) / 2 = 350.
      pack();
      setLocation( parent.getX() + (parent.getWidth() - getWidth()) / 2,
                   parent.getY() + (parent.getHeight() - getHeight()) / 2);
      
      setResizable(false);
      show();
    }
  }

  /**
   * Modal help box that shows the whole text resource in a single label. Like the about box, it
   * shows itself and blocks inside the constructor.
   */
  static class HelpDiag extends JDialog implements ActionListener
  {
   public HelpDiag(JFrame parent)
   {
   super(parent,"Ajuda OrangeCAD",true);
   JPanel P = new JPanel();
   JButton b = new JButton("OK");
   JLabel l = new JLabel("Erro");
   BufferedReader r =null;
   try
   {
    // If opening the resource fails, only a console message is printed, and the label keeps its
    // initial text.
    r=new BufferedReader(new InputStreamReader(getClass().getResource("/rsc/help.ora").openStream()));
   }
   catch(Exception e)
   {
    System.out.println("BUG !!!");
   }
   String line = null;
   String total="";
   try(BufferedReader in=r)
   {
    // Lines are joined with no separator, so line breaks in the resource are not kept in the label
    // text.
    while((line=in.readLine())!=null)
     total+=line;
    l.setText(total);
   }
   catch(Exception e)
   {
    System.out.println("BUG !!!");
   }
   b.addActionListener(this);
   if(line!=null)
   l.setText(total);
   P.add(l);
   getContentPane().add(P,BorderLayout.CENTER);
   getContentPane().add(b,BorderLayout.SOUTH);
   pack();
   setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2, parent.getY() + (parent.getHeight() - getHeight()) / 2);
   setResizable(false);
   show();
   }
   public void actionPerformed(ActionEvent eve)
   {
    hide();
   }
  }

  /**
   * Modal editor for the machine's input count and its Moore and Mealy output counts, prefilled
   * from FSA. It is not shown here, so setAction can come first and the caller must call show().
   */
  static class ProjDiag extends JDialog implements ActionListener
  {
    /**
     * Two-column text fields whose text is parsed only when OK is pressed.
     */
    JTextField ninput = new JTextField("",2), mealy = new JTextField("",2), moore = new JTextField("",2);
    JPanel pnl, box = new JPanel();

    JButton btnOK, btnCan;
    Machine FSA;

    ProjDiag(Frame parent, Machine FSA)
    {
      super(parent, "Propriedades do Projeto", true);
      this.FSA = FSA;

      // The rows are right-aligned FlowLayout panels stacked in a padded vertical box, so each
      // label and its field line up on the right edge.
      box.setLayout( new BoxLayout( box, BoxLayout.Y_AXIS ) );
      box.setBorder( BorderFactory.createEmptyBorder(10,10,10,10) );

        JPanel sub = new JPanel();
        sub.setLayout( new BoxLayout( sub, BoxLayout.Y_AXIS ) );
        sub.setBorder( BorderFactory.createEmptyBorder(0,40,0,40) );
        sub.setAlignmentX( 0.5f );

        pnl = new JPanel( new FlowLayout(FlowLayout.RIGHT ) );
        pnl.add( new JLabel("Nº de Entradas :"));
        pnl.add( ninput );
        pnl.setAlignmentX( 0.5f );
        sub.add( pnl );

        pnl = new JPanel( new FlowLayout(FlowLayout.RIGHT ) );
        pnl.add( new JLabel("Nº Saídas Moore:"));
        pnl.add( moore );
        sub.add( pnl );

        pnl = new JPanel( new FlowLayout(FlowLayout.RIGHT ) );
        pnl.add( new JLabel("Nº Saídas Mealy:"));

        pnl.add( mealy );
        sub.add( pnl );

        box.add( sub );

      pnl = new JPanel();
      pnl.add( btnOK = new JButton("OK"));
      btnOK.addActionListener(this);
      
      // The fields are prefilled with the machine's current counts, so pressing OK without edits
      // writes the same values back.
      ninput.setText( String.valueOf( FSA.getInputSize() ) );
      mealy.setText( String.valueOf( FSA.getMealyOutputSize() ) );
      moore.setText( String.valueOf( FSA.getMooreOutputSize() ) );

      pnl.add( btnCan = new JButton("Cancelar"));
      // Cancel only hides the dialog, so nothing is written to FSA.
      btnCan.addActionListener( new ActionListener(){ public void actionPerformed(ActionEvent event){ hide(); } } );

      box.add( pnl );

      getContentPane().add( box );
      pack();
      setResizable( false );
      setLocation( parent.getX() + (parent.getWidth() - getWidth()) / 2,
                   parent.getY() + (parent.getHeight() - getHeight()) / 2);
    }
    /**
     * The two parses sit in separate try blocks, so a non-numeric input count still lets the
     * output counts be applied, and the reverse. The Moore and Mealy counts are set in one call,
     * so if either fails to parse, neither changes. A bad field is reported only on the console.
     */
    public void actionPerformed(ActionEvent event)
    {
      try
      {
        int size = Integer.parseInt( ninput.getText().trim() );
        FSA.setInputSize( size );
      }
      catch( Exception e )
      {
       System.out.println( "ERRO FATAL !!! VERIFICAR" );
      }

      try
      {
        int moore = Integer.parseInt( this.moore.getText().trim() );
        int mealy = Integer.parseInt( this.mealy.getText().trim() );

        FSA.setOutputSize( moore, mealy );
      }
      catch( Exception e )
      {
        System.out.println( "ERRO FATAL !!! VERIFICAR" );
      }
      hide();
    }
    
    /**
     * Adds the caller's listener next to this dialog's own, so both run on each OK press.
     */
    public void setAction( ActionListener el )
    {
      btnOK.addActionListener( el );
    }
  }


/*============================================================================================================
                                        Property of a CAD component Dialog
 *===========================================================================================================*/

  static class PropDiag extends Dialog
  {
    /**
     * pnl holds the editing controls and pnl_OkCan holds the buttons. b is reused for each button
     * as it is built.
     */
    JPanel pnl_OkCan = new JPanel(), pnl = new JPanel();
    JTextField name = new JTextField(10);
    JButton b;

    JList list;
    JScrollPane listScroller;
    /**
     * input_mask is built in every case. output_mask is built for a state, or for a path only when
     * the machine has Mealy outputs, and otherwise stays null.
     */
    InputVector input_mask, output_mask;
    
    Component selected;
    DefaultListModel lm;
    /**
     * When set, list entries hold an input part and an output part separated by '/', and Remover
     * depends on that.
     */
    boolean isMealy = false;

    public PropDiag(Frame parent, Machine FSA, Component selected)
    {
      super(parent,"Propriedades", true);
      this.selected = selected;

      if ( FSA.getMealyOutputSize() > 0 ) isMealy = true;
      // Input buttons use the mask type, so each starts at X and cycles through all three values.
      input_mask = new InputVector( FSA.getInputSize(), SignalButton.MASK_TYPE );

      pnl.setLayout( new BorderLayout() );
      
      // Anything that is not a CADState is treated as a path and cast to CADPath below.
      if ( !( this.selected instanceof CADState) )     // Properties to a Path 
      {
        Container vec_pnl = new JPanel();

        vec_pnl.add( input_mask );

        if ( isMealy ) 
        {
          output_mask = new InputVector( FSA.getMealyOutputSize(), SignalButton.NON_MASK_TYPE );

          vec_pnl.add( new JLabel("/"));
          vec_pnl.add( output_mask );
        }
        pnl.add( vec_pnl, BorderLayout.NORTH );

        lm = new DefaultListModel();
        Path selectedPath = (CADPath)(this.selected);
        
        // The list shows the path's masks as getMask returns them.
        for(int index = 0; index < selectedPath.MaskCount(); index++ )
          lm.addElement( selectedPath.getMask( index ) );

        list = new JList( lm );
        listScroller = new JScrollPane(list);
	      pnl.add( listScroller, BorderLayout.CENTER);
        listScroller.setBorder( BorderFactory.createTitledBorder("Máscara / Saída") );
 
        b = new JButton("Adicionar");

        b.addActionListener( new ActionListener()
        {
          public void actionPerformed(ActionEvent event)
          {
            try
            {
              String out = "";

              // Without Mealy outputs the output part is empty. After the mask is added, the
              // path's location is recalculated and the list is rebuilt from the path rather than
              // appended to, so it shows what the path stored. Any exception only prints a
              // message.
              if ( output_mask != null )
                out = output_mask.getVector();
                
              ((CADPath)selected).addMask( new BitMask( input_mask.getVector() ), out );
              ((CADPath)selected).recalcLocation();

              Path selectedPath = (CADPath)selected;

              lm.clear();
              for(int index = 0; index < selectedPath.MaskCount(); index++ )
                lm.addElement( selectedPath.getMask( index ) );
            }
            catch(Exception e)
            {
              System.out.println("Erro !");
            }
          }
        });
        pnl_OkCan.add( b );

        if ( this.selected instanceof CADPath )
        {
          b = new JButton("Remover");
          b.addActionListener( new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
            {
              int index;
              if ( (index = list.getSelectedIndex()) == -1 ) return;

              String vec = (String)list.getSelectedValue();
              // For a Mealy machine an entry reads input/output, so only the part before '/'
              // becomes the BitMask. For example, "1X/0" becomes "1X".
              if ( isMealy ) vec = vec.substring( 0, vec.indexOf('/') );

              lm.remove( index );

              CADPath selectedPath = (CADPath)selected;
              selectedPath.removeMask( new BitMask( vec ) );
              
              // The list is rebuilt from the path after the removal, so it matches what removeMask
              // actually left.
              lm.clear();
              for( int i = 0 ; i < selectedPath.MaskCount() ; i++ )
                lm.addElement( selectedPath.getMask( i ) );
              selectedPath.repaint();
            }
          });
          pnl_OkCan.add( b );
        }
      }
      else
      {
        // For a state, the output row has one button per Moore output and is loaded from the
        // state's stored output string.
        output_mask = new InputVector( FSA.getMooreOutputSize(), SignalButton.NON_MASK_TYPE );
        output_mask.setVector( ((CADState)this.selected).getOutput() );

        name.setText(  ((CADState)this.selected).getName() );

        Container name_pnl = new JPanel( new FlowLayout(FlowLayout.LEFT) );
        name_pnl.add( new JLabel("Nome") );
        name_pnl.add( name );

        pnl.add( name_pnl, BorderLayout.NORTH );

        Container out_pnl = new JPanel( new FlowLayout(FlowLayout.LEFT ) );
        out_pnl.add( new JLabel("Saída") );
        out_pnl.add( output_mask );
        pnl.add( out_pnl, BorderLayout.CENTER );
      }

      b = new JButton("OK");
      b.addActionListener( new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          // On OK, only a state's edits are written back. Path changes were already applied by
          // Adicionar and Remover, so for a path OK just repaints.
          if( selected instanceof CADState )
          {
            ( (CADState)selected ).setOutput( output_mask.getVector() );
            ( (CADState)selected ).setName( name.getText() );
          }
          selected.repaint();
          hide();
        }
      }
      );
      pnl_OkCan.add(b);

      // Dialog is an AWT window whose default layout is BorderLayout, which is why the panels are
      // placed by region without setting a layout.
      add( pnl, BorderLayout.CENTER);
      add( pnl_OkCan, BorderLayout.SOUTH);
      pack();

      setResizable( false );
      setLocation( parent.getX() + (parent.getWidth() - getWidth()) / 2,
                   parent.getY() + (parent.getHeight() - getHeight()) / 2);
    }
  }
}
