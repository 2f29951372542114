/*
 * Program entry point. A static block prints a text banner when the class loads. main then shows a
 * splash window in the middle of the screen, builds the main CADWin and a frame whose closing ends
 * the process, and gives the frame and splash to CADWin.setParentFrame.
 */
import BrideTo.CADWin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class OrangeCAD
  {
  /**
   * Static so that main can pass it on after createSplash has filled it in.
   */
  static JWindow splash;

  /**
   * Runs once when the class loads, before main.
   */
  static
    {
    System.out.println("======================== [ OrangeCAD v1.1b ] ======================== ");
    System.out.println("-             Uma ferramenta CAD para projetos de circuitos  ");
    System.out.println("-                  digitais sequenciais sincronos");
    System.out.println("===================================================================== \n");
    System.out.println("- UFES - Universidade Federal do Espirito Santo - Abril 2002");
    System.out.println("- Orientador : Prof. Orientador Exemplo [orientador@mail.example]");
    System.out.println("- Aluno      : Aluno Exemplo [aluno@mail.example]");
    }

  public void createSplash()
    {
    splash = new JWindow();

    // Create Main Panel //
    JPanel  panel = new JPanel(new BorderLayout());

    // Panel Components //
    panel.add(new JLabel(new ImageIcon(getClass().getResource("/rsc/logo.ora"))), BorderLayout.CENTER);
    panel.add(new JLabel(new ImageIcon(getClass().getResource("/rsc/title.ora"))),BorderLayout.NORTH);

    panel.setBackground(Color.orange);
    panel.setBorder(BorderFactory.createRaisedBevelBorder());

    splash.getContentPane().add(panel);

    // Splash placement on the screen //
    splash.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the splash. For example, a 1024x768 screen and a 400x300 splash give (312, 234).
    splash.setLocation(screenSize.width/2 - splash.getSize().width/2, screenSize.height/2 - splash.getSize().height/2);

    splash.show();
    }

  public static void main(String[] args)
    {
    OrangeCAD cad = new OrangeCAD();
    cad.createSplash();

    // Create Main Application //
    CADWin win = new CADWin();

    JFrame f   = new JFrame("OrangeCAD 2002");
    f.setIconImage(new ImageIcon(cad.getClass().getResource("/rsc/orange.ora")).getImage());
    f.addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        // Closing the frame ends the whole JVM.
        System.exit(0);
        }
    });

    win.setParentFrame(f,splash);
    }
  }
