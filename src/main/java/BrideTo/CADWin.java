/*
 * Builds a Swing editor and step-by-step simulator for a state machine held in a CADMachine, with
 * a free-layout canvas for drawing states and transitions and tabs for derived tables and
 * synthesized descriptions. Mouse releases and drags on the canvas, state components and path
 * targets turn into calls on the machine, which creates and removes those components. The panel
 * listens back as a MachineListener so it can highlight states, blink the path being taken and
 * show outputs during reset and transitions. Several fields carry state between events: selected
 * for the popup menu, pathStart for a pending path, and press and wasdragged for dragging. The
 * menu bar and the dialog parent frame App only exist once setParentFrame has been called.
 */
package BrideTo;

import StateMachine.DescriptionLang;
import StateMachine.Machine;
import StateMachine.MachineListener;
import StateMachine.Path;
import StateMachine.State;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class    CADWin extends JPanel implements MouseListener,MouseMotionListener,ActionListener,MachineListener {
    
    /**
     * Status-bar hints. ChangePage.stateChanged picks one per tab. Alt+left drag works because AWT
     * gives BUTTON2_MASK the same bit as ALT_MASK, and mouseDragged and mouseReleased test that
     * bit.
     */
    private static final String HELP_DESIGN = " MOUSE_LEFT=selecionar     CTRL+MOUSE_LEFT=adicionar      ALT+MOUSE_LEFT=arrastar    MOUSE_RIGHT=menu ";
    private static final String HELP_ASSIGN = "Escolha o tipo de codifica\u00e7\u00e3o e/ou edite a tabela";    
    private static final String HELP_EXCITATION = "Escolha o tipo de Flip-Flop";
    private static final String HELP_LANGUAGE = "Escolha a linguagem para s\u00edntese do circuito";
    private static final String HELP_MAP = "Mapa de transi\u00e7\u00e3o de estados para cada entrada";

    
    /**
     * SimulatorBar wraps SimulatorCtrl (inputs, Clock, Reset) and the output box. The SIMUL
     * command hides or shows it as a whole.
     */
    JPanel SimulatorBar,SimulatorCtrl,StatusBar;
    JPanel Area;
    JLabel Help,Saida;
    JPopupMenu pop;
    /**
     * Input vector widget. Its size must match machine.getInputSize(), so it is resized after the
     * project dialog and after a load.
     */
    InputVector entradas;
    /**
     * Target of the popup menu. Right-clicking a state sets it to a CADState. Right-clicking a
     * target sets it to the owning CADPath, never to the target itself.
     */
    Component selected;    
    /**
     * First endpoint of a path being drawn, or null when no path is pending. The next plain left
     * release on a state consumes it.
     */
    CADState pathStart;
    /**
     * The model behind the canvas. A successful LOAD replaces this reference, so nothing should
     * keep the old instance.
     */
    CADMachine machine=new CADMachine();
    
    JFrame App;
    JTabbedPane Tabbed;
    
    /**
     * Position of the last mouse press, in the pressed component's own coordinates. mouseDragged
     * uses it as the grip offset.
     */
    Point press;
    /**
     * wasdragged is set by mouseDragged and cleared on every release. stateonly starts true,
     * matching the unchecked DRAG menu item, and while true paths are redrawn only when the drag
     * ends.
     */
    boolean wasdragged=false,stateonly=true;
    
    /**
     * Configures the machine's default sizes and starts its simulator before any widget is built,
     * because the input vector below reads the input size from it.
     */
    public CADWin() {
        machine.addMachineListener(this);
        machine.setInputSize(3);
        machine.setOutputSize(2,0);
        machine.startSimulator();
        
        setLayout(new BorderLayout());
        
        SimulatorCtrl=new JPanel(new FlowLayout(FlowLayout.LEFT));
        SimulatorCtrl.setBorder(BorderFactory.createTitledBorder("Simulador"));
        SimulatorCtrl.add(new JLabel("Entradas"));
        
        // Sized from the machine so the vector has exactly one button per machine input, three
        // with the defaults above.
        entradas=new InputVector(machine.getInputSize(),SignalButton.NON_MASK_TYPE);
        
        SimulatorCtrl.add(entradas);
        JButton clk=new JButton("Clock");
        clk.setActionCommand("CLK");
        clk.setMnemonic('C');
        clk.setToolTipText("Testar a m\u00e1quina com a entrada atual");
        clk.addActionListener(this);
        SimulatorCtrl.add(clk);
        
        JButton rst=new JButton("Reset");
        rst.setActionCommand("RESET");
        rst.setMnemonic('R');
        rst.setToolTipText("Voltar para o estado inicial");
        rst.addActionListener(this);
        SimulatorCtrl.add(rst);

        JPanel Saidas=new JPanel();
        Saidas.setBorder(BorderFactory.createTitledBorder("SA\u00cdDAS"));
        Saida=new JLabel("---");
        Saida.setFont(new Font("Arial",Font.BOLD,20));
        Saida.setHorizontalAlignment(SwingConstants.CENTER);
        Saida.setPreferredSize(new Dimension(200,30));

        Saidas.add(Saida);

        SimulatorBar=new JPanel(new BorderLayout());
        SimulatorBar.add(SimulatorCtrl,BorderLayout.WEST);
        SimulatorBar.add(Saidas,BorderLayout.EAST);
        
        
        // A null layout is needed because states are placed at absolute mouse coordinates. Giving
        // Area to the machine lets it add and remove state, path and target components directly.
        Area=new JPanel(null,true);
        Area.setBorder(BorderFactory.createLoweredBevelBorder());
        machine.setContainer(Area);
        Area.setBackground(new Color(255,255,230));
        Area.setLayout(null);
        Area.setPreferredSize(new Dimension(800,400));

        JPanel Container=new JPanel(new BorderLayout());
        Container.add(SimulatorBar,BorderLayout.NORTH);
        Container.add(Area,BorderLayout.CENTER);
        


        // The popup is built once. mouseReleased relies on its item order by index: 0 Remover, 1
        // Desmarcar, 2 Estado Inicial, 3 Propriedades.
        pop=buildPopupMenu();
                
        StatusBar=new JPanel(new FlowLayout(FlowLayout.LEFT));
        StatusBar.setBorder(BorderFactory.createEtchedBorder());
        Help=new JLabel(HELP_DESIGN,SwingConstants.LEFT);

        
        // Only the first tab has real content. The empty panels are placeholders that ChangePage
        // replaces with freshly built content each time their tab is selected.
        Tabbed=new JTabbedPane();
        Tabbed.addTab("Diagrama de Estados",Container);
        Tabbed.addTab("Mapa de Transi\u00e7\u00e3o",new JPanel());
        Tabbed.addTab("Associa\u00e7\u00e3o de Estados",new JPanel());
        Tabbed.addTab("Tabela de Transi\u00e7\u00e3o",new JPanel());
        Tabbed.addTab("Tabela de Excita\u00e7\u00e3o",new JPanel());
        Tabbed.addTab("Sintese",new JPanel());
        Tabbed.addChangeListener(new ChangePage());
        
        StatusBar.add(Help);
        
        
        add(buildToolBar(),BorderLayout.NORTH);        
        add(Tabbed,BorderLayout.CENTER);        
        add(StatusBar,BorderLayout.SOUTH);        
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // Only the canvas gets a listener here. State components get mouse and motion listeners
        // when created in mouseReleased, and path targets get a mouse listener when their path is
        // created.
        Area.addMouseListener(this);        
        Area.add(pop);
    }
    
    /**
     * Builds the right-click menu. Each handler works on the shared selected field, which
     * mouseReleased sets just before showing the menu.
     */
    private JPopupMenu buildPopupMenu()
    {
        JPopupMenu Menu=new JPopupMenu();

        JMenuItem rem=new JMenuItem("Remover");
        rem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // selected is either a CADState or a CADPath, so any non-state falls through to
                // the path branch.
                if(selected instanceof CADState)
                {
                    // The machine removes the state. pathStart is cleared as well, so the next
                    // click cannot start a path from a removed component.
                    machine.removeState((State)selected);                    
                    if(pathStart==selected)
                        pathStart=null;
                }
                else
                {
                    ((CADPath)selected).getParentState().removePath((CADPath)selected);
                    // The path is first detached from its parent state's model. Then both its
                    // arrow-head target and the path component are taken off the canvas and the
                    // canvas is repainted.
                    Area.remove(((CADPath)selected).getTarget());
                    Area.remove(selected);
                    Area.repaint();
                }

                // Cleared so a later menu action cannot act on a component that no longer exists.
                selected=null;
            }
        });
        Menu.add(rem);
        
        JMenuItem des=new JMenuItem("Desmarcar");
        des.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancels a pending path start and removes its highlight, so the next state click
                // begins a new path instead of finishing one.
                if(pathStart!=null)
                    pathStart.setSelected(false);
                pathStart=null;
            }
        });        
        Menu.add(des);
        
        JCheckBoxMenuItem ini=new JCheckBoxMenuItem("Estado Inicial");
        ini.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CADState old=(CADState)machine.getInitialState();
                
                // The checkbox has already toggled when this runs. Checked makes the selected
                // state the initial one and resets the simulation so it starts there; unchecked
                // leaves the machine with no initial state. The item is disabled for paths, so
                // selected is a state here.
                if(((JMenuItem)e.getSource()).isSelected())
                {                
                    machine.setInitialState((State)selected);
                    machine.reset();
                }
                else
                    machine.setInitialState(null);
            }
        });        
        Menu.add(ini);

        JMenuItem props=new JMenuItem("Propriedades...");
        props.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The properties dialog gets whatever is selected, state or path, together with
                // the machine and the frame as parent.
                Dialogs.PropDiag diag=new Dialogs.PropDiag(App,machine,selected);
                diag.show();
            }
        });
        Menu.add(props);
        
        return Menu;
    }
    
    /**
     * Every item routes through this panel's actionPerformed by its action command, the same
     * commands the toolbar uses. DRAG starts unchecked to match stateonly=true, and DOUBLE starts
     * checked because Area was created double-buffered.
     */
    private JMenuBar buildMenuBar()
    {
        JMenuBar bar=new JMenuBar();
        
        JMenu menu=new JMenu("Projeto");
        menu.setMnemonic('P');
        bar.add(menu);
        
        JMenuItem newItem=new JMenuItem("Novo",'N');
        newItem.setActionCommand("NEW");
        newItem.addActionListener(this);        
        menu.add(newItem);

        JMenuItem prop=new JMenuItem("Propriedades",'P');
        prop.setActionCommand("PROP");
        prop.addActionListener(this);        
        menu.add(prop);
        
        JMenuItem save=new JMenuItem("Salvar",'S');
        save.setActionCommand("SAVE");
        save.addActionListener(this);        
        menu.add(save);

        JMenuItem load=new JMenuItem("Carregar",'C');
        load.setActionCommand("LOAD");
        load.addActionListener(this);        
        menu.add(load);
        
        menu.addSeparator();
        
        JMenuItem quit=new JMenuItem("Sair",'R');
        quit.setActionCommand("QUIT");
        quit.addActionListener(this);        
        menu.add(quit);
        
        menu=new JMenu("Op\u00e7\u00f5es");
        menu.setMnemonic('O');
        bar.add(menu);
        
        JCheckBoxMenuItem drag=new JCheckBoxMenuItem("Arrastar transi\u00e7oes",false);
        drag.setActionCommand("DRAG");
        drag.addActionListener(this);
        menu.add(drag);        

        JCheckBoxMenuItem db=new JCheckBoxMenuItem("Double Buffer",true);
        db.setActionCommand("DOUBLE");
        db.addActionListener(this);
        menu.add(db);
        
        JMenuItem zoom=new JMenuItem("Zoom (+)",'Z');
        zoom.setActionCommand("ZOOM_IN");
        zoom.addActionListener(this);        
        menu.add(zoom);

        JMenuItem unzoom=new JMenuItem("Zoom (-)",'O');
        unzoom.setActionCommand("ZOOM_OUT");
        unzoom.addActionListener(this);        
        menu.add(unzoom);

        menu=new JMenu("Ajuda");
        menu.setMnemonic('A');
        bar.add(menu);

        JMenuItem des=new JMenuItem("Editor de Diagrama",'E');
        des.setActionCommand("AJUDA");
        des.addActionListener(this);        
        menu.add(des);
        menu.addSeparator();
                
        JMenuItem about=new JMenuItem("Sobre",'O');
        about.setActionCommand("ABOUT");
        about.addActionListener(this);        
        menu.add(about);
        
        
        return bar;
    }    
    
    /**
     * Builds the toolbar from classpath icons under /rsc. File, property, simulator and zoom
     * buttons go on the left; about and quit go on the right. All buttons share this panel's
     * actionPerformed, and SIMUL exists only here, not in the menu.
     */
    private JPanel buildToolBar()
    {
        JPanel bar=new JPanel(new BorderLayout());
        JToolBar item=new JToolBar();
        
        item.setFloatable(false);
        
        JButton b;
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/filenew.ora"))));
        b.setToolTipText("Criar um projeto");
        b.setActionCommand("NEW");
        b.addActionListener(this);
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/fileopen.ora"))));
        b.setToolTipText("Carregar um projeto");
        b.setActionCommand("LOAD");
        b.addActionListener(this);
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/filesave.ora"))));
        b.setToolTipText("Salvar o projeto");
        b.setActionCommand("SAVE");
        b.addActionListener(this);
        
        item.addSeparator();
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/prop.ora"))));
        b.setActionCommand("PROP");
        b.setToolTipText("Setar propriedades do projeto");
        b.addActionListener(this);
        
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/simul.ora"))));
        b.setActionCommand("SIMUL");
        b.setToolTipText("Mostrar / Esconder controles do simulador");
        b.addActionListener(this);
        
        item.addSeparator();
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/zoom_in.ora"))));
        b.setActionCommand("ZOOM_IN");
        b.setToolTipText("Zoom in");
        b.addActionListener(this);
        
        
        item.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/zoom_out.ora"))));
        b.setActionCommand("ZOOM_OUT");
        b.setToolTipText("Zoom out");
        b.addActionListener(this);

        
        JPanel Right=new JPanel();
        Right.setLayout(new BoxLayout(Right,BoxLayout.X_AXIS));
        
        Right.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/info.ora"))));
        b.setToolTipText("Sobre OrangeCAD");
        b.setActionCommand("ABOUT");
        b.addActionListener(this);
        
        Right.add(b=new JButton(new ImageIcon(getClass().getResource("/rsc/cancel.ora"))));
        b.setToolTipText("Sair");
        b.setActionCommand("QUIT");
        b.addActionListener(this);

        
        bar.add(item,BorderLayout.WEST);
        bar.add(Right,BorderLayout.EAST);
        
        return bar;
    }

    /**
     * Builds a new Tables view of the given kind on every call, so the table always reflects the
     * current machine. Callers swap the returned panel in place of the previous one.
     */
    private JPanel rebuildMapTable(int type)
    {
        JTable Tab=new Tables(type,machine);
        JPanel Pnl=new JPanel(new BorderLayout());

        Pnl.setBorder(BorderFactory.createEmptyBorder(20,0,20,0));
        Pnl.add(Tab.getTableHeader(),BorderLayout.NORTH);
        Pnl.add(new JScrollPane(Tab),BorderLayout.CENTER);
        
        return Pnl;        
    }   

    /**
     * Rebuilds a tab's content every time that tab is selected, and handles the buttons placed on
     * those tabs. The fields hold the widgets of the most recently built tab, which
     * actionPerformed then reads. FF is reused for the four flip-flop radios and the three
     * language radios.
     */
    class ChangePage implements ChangeListener,ActionListener    
    {
        JPanel Pnl,FFPanel,PnlTab;
        JRadioButton FF[]=new JRadioButton[4];
        ButtonGroup fflopType;
        JButton BtnMini,BtnBin,BtnGray,BtnHot,BtnSave;
        JTextArea TArea=new JTextArea();
        
        public void stateChanged(ChangeEvent e)
        {
            // The indices follow the addTab order in the constructor.
            switch(((JTabbedPane)e.getSource()).getSelectedIndex())
            {
                case 0: Help.setText(HELP_DESIGN);break;
                case 1: 
                    Help.setText(HELP_MAP);
                    // Replaces the placeholder or the earlier table with one built from the
                    // current machine.
                    Pnl=rebuildMapTable(Tables.TABLE_MAP);
                    Pnl.setBorder(BorderFactory.createEmptyBorder(20,40,20,40));
                    ((JTabbedPane)e.getSource()).setComponentAt(1,Pnl);
                    break;

                case 2: 
                    // The assignment tab is the encoding buttons above the assignment table.
                    // actionPerformed tells the buttons apart by source identity and then swaps
                    // only PnlTab.
                    Pnl=new JPanel(new BorderLayout());
                    PnlTab=rebuildMapTable(Tables.TABLE_ASSIGN);
                    
                    JPanel Encoding=new JPanel(new FlowLayout(FlowLayout.LEFT));
                    Encoding.setBorder(BorderFactory.createTitledBorder("Tipo de Codifica\u00e7\u00e3o"));
                    Encoding.add(BtnBin=new JButton("Bin\u00e1rio"));
                    Encoding.add(BtnGray=new JButton("Gray"));
                    Encoding.add(BtnHot=new JButton("One-Hot"));
                    BtnBin.addActionListener(this);
                    BtnGray.addActionListener(this);
                    BtnHot.addActionListener(this);
                    
                    Pnl.add(Encoding,BorderLayout.NORTH);
                    Pnl.add(PnlTab,BorderLayout.CENTER);
                    
                    Pnl.setBorder(BorderFactory.createEmptyBorder(0,40,0,40));
                    ((JTabbedPane)e.getSource()).setComponentAt(2,Pnl);
                    Help.setText(HELP_ASSIGN);
                    break;
                    
                case 3: 
                    Help.setText(HELP_MAP);
                    Pnl=rebuildMapTable(Tables.TABLE_TRANSITION);
                    Pnl.setBorder(BorderFactory.createEmptyBorder(20,40,20,40));
                    ((JTabbedPane)e.getSource()).setComponentAt(3,Pnl);
                    break;
                    
                case 4: 
                {
                    Help.setText(HELP_EXCITATION);
                    
                    fflopType=new ButtonGroup();
                    fflopType.add(FF[0]=new JRadioButton("D"));
                    fflopType.add(FF[1]=new JRadioButton("T"));
                    fflopType.add(FF[2]=new JRadioButton("JK"));
                    fflopType.add(FF[3]=new JRadioButton("RS"));
                    
                    FFPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
                    FFPanel.setBorder(BorderFactory.createTitledBorder("Tipo de Flip-Flop"));
                    FFPanel.add(FF[0]);
                    FFPanel.add(FF[1]);
                    FFPanel.add(FF[2]);
                    FFPanel.add(FF[3]);
                    FF[0].addActionListener(this);
                    FF[1].addActionListener(this);
                    FF[2].addActionListener(this);
                    FF[3].addActionListener(this);
                    
                    // The flip-flop type code is used directly as the radio index, and
                    // actionPerformed writes the index back with setFlipFlopType. The type codes
                    // are therefore positions 0 to 3 in the order D, T, JK, RS.
                    FF[machine.getFlipFlopType()].setSelected(true);
                    
                    PnlTab=rebuildMapTable(Tables.TABLE_EXCITATION);
                    
                    Pnl=new JPanel(new BorderLayout());
                    Pnl.add(FFPanel,BorderLayout.NORTH);
                    Pnl.add(PnlTab,BorderLayout.CENTER);

                    Pnl.setBorder(BorderFactory.createEmptyBorder(0,40,0,40));
                    ((JTabbedPane)e.getSource()).setComponentAt(4,Pnl);
                    break;
                }
                
                case 5: 
                {
                    Help.setText(HELP_LANGUAGE);
                    
                    JPanel Left=new JPanel(new BorderLayout());
                    
                    fflopType=new ButtonGroup();
                    // Only FF[0] to FF[2] are replaced here. A language is identified by its radio
                    // position, which is also the value getLanguage returns.
                    fflopType.add(FF[0]=new JRadioButton("ESPRESSO"));
                    fflopType.add(FF[1]=new JRadioButton("VHDL"));
                    fflopType.add(FF[2]=new JRadioButton("ABEL"));
                    
                    FFPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
                    FFPanel.setBorder(BorderFactory.createTitledBorder("Tipo de Descri\u00e7\u00e3o"));

                    for(int i=0;i<3;i++)
                    {
                        FFPanel.add(FF[i]);
                        FF[i].addActionListener(this);
                        // The shared DESCR command separates language radios from flip-flop
                        // radios, which keep their default command (their text).
                        FF[i].setActionCommand("DESCR");
                    }
                    
                    JPanel Btns=new JPanel();
                    Btns.setBorder(BorderFactory.createEtchedBorder());
                    Btns.add(BtnMini=new JButton("Minimizar"));
                    BtnMini.addActionListener(this);
                    BtnMini.setActionCommand("MINI");
                    Btns.add(BtnSave=new JButton("Salvar"));
                    BtnSave.addActionListener(this);
                    // This SAVE goes to ChangePage.actionPerformed, which writes the synthesis
                    // text. It does not reach the panel-level project save, because the listener
                    // here is the inner class.
                    BtnSave.setActionCommand("SAVE");
                    
                    Left.add(FFPanel,BorderLayout.WEST);
                    Left.add(Btns,BorderLayout.EAST);
                    
                    FF[machine.getLanguage()].setSelected(true);
                    // Minimizar is offered only while ESPRESSO is the chosen description.
                    BtnMini.setVisible(machine.getLanguage()==DescriptionLang.LANGUAGE_ESPRESSO);
                                        
                    Pnl=new JPanel(new BorderLayout());
                    Pnl.add(Left,BorderLayout.NORTH);
                    
                    // TArea is one field reused across rebuilds. Each visit to this tab reloads it
                    // with the machine's current synthesis, which discards any earlier minimized
                    // text.
                    TArea.setFont(new Font("Monospaced",Font.PLAIN,12));
                    TArea.setText(machine.getSynthesis());
                    TArea.setCaretPosition(0);
                    
                    Pnl.add(new JScrollPane(TArea),BorderLayout.CENTER);
                    Pnl.setBorder(BorderFactory.createEmptyBorder(0,40,20,40));
                    ((JTabbedPane)e.getSource()).setComponentAt(5,Pnl);                    
                    break;
                }
                    
                // getSelectedIndex returns -1 when no tab is selected, which lands here.
                default: Help.setText("");break;
            }
        }
        
        /**
         * Handles the buttons on the generated tabs. DESCR, MINI and SAVE are handled first and
         * return early. Any other event comes from an encoding button or a flip-flop radio, and
         * the table is then rebuilt in place.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Default rebuild is the state assignment table, used after an encoding button.
            // Flip-flop changes switch it to the excitation table.
            int type=Tables.TABLE_ASSIGN;
            
            if(e.getActionCommand().equals("DESCR"))
            {
                BtnMini.setVisible(false);
                // The radio position is the language index. For language i the synthesis text is
                // loaded, and the button is shown again only when i is ESPRESSO.
                for(int i=0;i<3;i++)
                    if(FF[i].isSelected())
                    {
                        if(i==DescriptionLang.LANGUAGE_ESPRESSO)
                            BtnMini.setVisible(true);
                        TArea.setText(machine.getSynthesis(i));
                    }
                TArea.setCaretPosition(0);
                return;
            }

            if(e.getActionCommand().equals("MINI"))
            {
                BufferedReader in;
                BufferedWriter out;                
                
                // Pipe the current synthesis through the external espresso minimizer
                try
                {
                    // exec throws if the program cannot be started. The handler below then reports
                    // on the console and in the text area and gives up.
                    Process proc=Runtime.getRuntime().exec("espresso.exe");
                    in=new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    out=new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
                }
                catch(Exception ex)
                {
                    System.out.println("Erro ao iniciar Espresso (Versao Win32)");
                    TArea.setText("AI, BUG");
                    return;
                }
                
                try
                {
                    out.write(TArea.getText());
                    out.newLine();
                    out.flush();
                    // Closing the writer closes the process's standard input, which ends its
                    // input. Its output stream can then reach end of stream, and the readLine loop
                    // below can finish.
                    out.close();
                    
                }
                catch(Exception ex)
                {
                    System.out.println("BUG!");                    
                    return;
                }
                
                try
                {
                    String str;
                    
                    // The text area is replaced by a header line, and then each line of the
                    // process output is appended with its newline restored.
                    TArea.setText("# ================== [ MINIMIZADO ] ===============\n");                    
                    
                    while((str=in.readLine())!=null)
                        TArea.append(str + "\n");
                        
                    in.close();
                }
                catch(Exception ex) { TArea.setText("AI, BUG"); }
                
                TArea.setCaretPosition(0);
                
                return;
            }

            if(e.getActionCommand().equals("SAVE"))
            {
                // The chooser opens in the working directory. What gets saved is exactly the text
                // area content, including any minimized output.
                JFileChooser dialog=new JFileChooser(".");
                dialog.setDialogType(JFileChooser.SAVE_DIALOG);
                dialog.setDialogTitle("Salvar Sintese");
                                
                int ret=dialog.showSaveDialog(App);                
                if(ret!=JFileChooser.APPROVE_OPTION)
                    return;
                
                String filename=dialog.getSelectedFile().getAbsolutePath();                
                if(filename==null)
                    return;
                    
                try
                {
                    // FileWriter creates the file or truncates an existing one. Any I/O failure is
                    // reported in the status bar.
                    BufferedWriter out=new BufferedWriter(new FileWriter(filename));
                    out.write(TArea.getText());
                    out.flush();
                    out.close();
                }
                catch(Exception cte)
                {
                    Help.setText("Erro ao criar arquivo !");
                    return;
                }

                return;
            }
                        
            // Encoding buttons are matched by source identity, because their action commands
            // default to their labels.
            if(e.getSource()==BtnBin)
                machine.setEncodingType(Machine.ENCODING_NORMAL_BINARY);
            else
            if(e.getSource()==BtnGray)
                machine.setEncodingType(Machine.ENCODING_GRAY_CODE);
            else
            if(e.getSource()==BtnHot)
                machine.setEncodingType(Machine.ENCODING_ONE_HOT);
            else
            {
                // The ButtonGroup allows one selected radio at a time, so at most one type is set,
                // and the index is used as the type code.
                for(int i=0;i<4;i++)
                {
                    if(FF[i].isSelected())
                        machine.setFlipFlopType(i);
                }
                
                // After a flip-flop change, the excitation table is rebuilt instead of the
                // assignment table.
                type=Tables.TABLE_EXCITATION;                    
            }

            // Pnl and PnlTab belong to the tab built most recently, which is the visible tab whose
            // buttons were clicked. Only the centre table is swapped, and revalidate lays out the
            // new one.
            Pnl.remove(PnlTab);
            Pnl.add(PnlTab=rebuildMapTable(type),BorderLayout.CENTER);
            Pnl.revalidate();
            Tabbed.repaint();
        }
    }
    

    public void mouseExited(MouseEvent e)
    {
    }
    
    /**
     * All editing gestures run on release rather than on click, so the end of a drag can be told
     * from a plain click through wasdragged. A left release creates states (Ctrl on the canvas),
     * ends a drag, or picks path endpoints. Any other button opens the popup on a state or target.
     */
    public void mouseReleased(MouseEvent e)
    {
        Object source=e.getSource();
        
        // BUTTON1_MASK in the modifiers marks a left-button release.
        if((e.getModifiers() & InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)
        {
            if(source instanceof JPanel)
            {
                if((e.getModifiers() & InputEvent.CTRL_MASK)==InputEvent.CTRL_MASK)                
                {
                    // Coordinates are relative to the canvas because the canvas is the event
                    // source. The new component needs both listeners: mouse for clicks and motion
                    // for dragging.
                    Component td=machine.createState(e.getX(),e.getY());
                    td.addMouseListener(this);
                    td.addMouseMotionListener(this);
                }
            }
            
            if(source instanceof CADState)
            {
                // Because BUTTON2_MASK shares ALT_MASK's bit, an Alt+left release counts as the
                // end of a drag even without movement. The paths attached to the state are then
                // re-routed.
                if(wasdragged || (e.getModifiers() & InputEvent.BUTTON2_MASK)==InputEvent.BUTTON2_MASK)
                {
                    machine.redrawPaths((CADState)source);
                    wasdragged=false;
                }
                else
                if(pathStart==null)
                {
                    // pathStart holds the first state clicked for a new path. The next plain left
                    // click on a state creates the path from it and clears it.
                    pathStart=(CADState)source;
                    pathStart.setSelected(true);
                }
                else
                {
                    // createPath may return null, in which case nothing is drawn. In every case
                    // the pending start is cleared and its highlight removed.
                    CADPath path=machine.createPath(pathStart,(CADState)source);
                    if(path!=null)
                    {
                        // Gives the new arrow-head target a mouse listener so right-clicking it
                        // opens the popup for the path.
                        path.getTarget().addMouseListener(this);
                        path.repaint();
                        path.getTarget().repaint();
                    }
                    pathStart.setSelected(false);
                    pathStart=null;
                }
            }
        }
        else
        {
            // Right-clicks on the bare canvas are ignored; only states and path targets open the
            // popup.
            if(source instanceof CADState)
            {
                selected=(Component)source;
                // Desmarcar and Estado Inicial are enabled for states. The checkbox shows whether
                // this state is the initial one, so the toggle handler reads the correct new
                // value.
                pop.getComponent(1).setEnabled(true);
                pop.getComponent(2).setEnabled(true);
                ((JCheckBoxMenuItem)pop.getComponent(2)).setSelected(machine.getInitialState()==selected);
                pop.show((Component)source,e.getX(),e.getY());
            }
            else
            if(source instanceof CADTarget)
            {
                // selected becomes the path, so Remover and Propriedades act on the path. The two
                // state-only items are disabled.
                selected=((CADTarget)source).getPath();
                pop.getComponent(1).setEnabled(false);
                pop.getComponent(2).setEnabled(false);
                pop.show((Component)source,e.getX(),e.getY());
            }                
        }
        
        // Cleared after every release so a finished drag cannot be mistaken for part of the next
        // click.
        wasdragged=false;
    }

    public void mousePressed(MouseEvent e)
    {
        // Stored relative to the pressed component, which gives the grip point used while
        // dragging.
        press=new Point(e.getX(),e.getY());
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseDragged(MouseEvent e)
    {
        // Only Alt+left drags move anything. The cast holds because only state components are
        // given this motion listener.
        if((e.getModifiers() & InputEvent.BUTTON2_MASK)==InputEvent.BUTTON2_MASK)
        {
            CADState source=(CADState)e.getSource();
            
            Point u=source.getLocation();
            Point np=new Point();

            // Event coordinates are relative to the state, so the new location is its old location
            // plus the mouse's movement from the grip point. Example: a state at (100,50), pressed
            // at (10,10), mouse now at (15,12), moves to (105,52). After the move the mouse is
            // back at (10,10) relative to the state, so the offset stays fixed.
            np.x=e.getX()+u.x-press.x;
            np.y=e.getY()+u.y-press.y;
                
            source.setLocation(np.x,np.y);
            // With stateonly on, the default, paths are re-routed only when the drag ends.
            if(!stateonly)
                machine.redrawPaths(source);
            
            wasdragged=true;            
        }
    }
    
    public void mouseMoved(MouseEvent e)
    {
    }

    
    /**
     * Handles the shared commands from the menu, toolbar and simulator buttons. The checks run in
     * sequence, not as else-if, so view commands fall through to the common repaints. QUIT ends
     * the process at once.
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd=ev.getActionCommand();
        
        if(cmd.equals("QUIT"))
            System.exit(0);
        
        if(cmd.equals("ZOOM_IN"))
        {
            // adjustSize is static, so the 10-pixel step applies to every state. All paths are
            // then re-routed for the new sizes.
            CADState.adjustSize(10);
            machine.redrawAllPaths();
        }

        if(cmd.equals("ZOOM_OUT"))
        {
            CADState.adjustSize(-10);
            machine.redrawAllPaths();
        }

                
        if(cmd.equals("DRAG"))
            stateonly=!stateonly;

        if(cmd.equals("DOUBLE"))
            Area.setDoubleBuffered(!Area.isDoubleBuffered());
            
        
        // Repaints after the view-changing commands above. The branches below either return early
        // or reach the final repaint.
        Area.repaint();
        
        
        if(cmd.equals("NEW"))
        {
            // The model is cleared first, then the references into it, and then the canvas.
            machine.initialize();            
            pathStart=null;
            selected=null;
            // Clears every state, path and target component. Nothing else holds on to them,
            // because pathStart and selected were just reset.
            Area.removeAll();
            return;
        }
        
        if(cmd.equals("SIMUL"))
        {
            // Returns before the canvas repaint, since only the simulator bar changes.
            SimulatorBar.setVisible(!SimulatorBar.isVisible());
            return;
        }
        
        if(cmd.equals("ABOUT"))
            new Dialogs.AboutDiag(App);

        if(cmd.equals("AJUDA"))
            new Dialogs.HelpDiag(App);
        
        if(cmd.equals("PROP"))
        {
            // The project dialog may change the input and output sizes. So the input vector is
            // resized to match, fonts are recalculated, and paths are re-routed before the
            // repaint.
            new Dialogs.ProjDiag(App,machine).show();
            entradas.setSize(machine.getInputSize());
            machine.calcFont();
            SimulatorBar.updateUI();
            machine.redrawAllPaths();
            Area.repaint();
            return;
        }

        if(cmd.equals("SAVE"))
        {
            JFileChooser dialog=new JFileChooser(".");
            dialog.setDialogType(JFileChooser.SAVE_DIALOG);
            dialog.setDialogTitle("Salvar Projeto");
            
            int ret=dialog.showSaveDialog(App);
            
            if(ret!=JFileChooser.APPROVE_OPTION)
                return;
            
            String filename=dialog.getSelectedFile().getAbsolutePath();
            
            if(filename==null)
                return;
                    
            // save reports success as a boolean, and the status bar shows the file name or an
            // error.
            if(CADMachine.save(machine,filename,this))                
                Help.setText("Arquivo '" + dialog.getSelectedFile().getName() + "' gerado.");
            else                
                Help.setText("Erro ao criar arquivo !");
        }
            
        if(cmd.equals("LOAD"))
        {
            JFileChooser dialog=new JFileChooser(".");
            dialog.setDialogType(JFileChooser.OPEN_DIALOG);
            dialog.setDialogTitle("Abrir Projeto");
            
            int ret=dialog.showOpenDialog(App);
            
            if(ret!=JFileChooser.APPROVE_OPTION)
                return;
            
            String filename=dialog.getSelectedFile().getAbsolutePath();
            
            if(filename==null)
                return;
                    
            // The simulator is stopped while loading and restarted afterwards on whichever machine
            // is current. On failure the old machine is kept and restarted.
            machine.stopSimulator();
            CADMachine tm=CADMachine.load(filename,Area,this);
            if(tm==null)
                Help.setText("N\u00e3o foi poss\u00edvel carregar o arquivo '" + dialog.getSelectedFile().getName() + "'");                
            else
            {
                // The loaded machine replaces the field, the pending path start is dropped, and
                // the input vector is resized to the loaded input count.
                machine=tm;
                pathStart=null;
                entradas.setSize(machine.getInputSize());                            
                SimulatorCtrl.updateUI();
            }
            machine.startSimulator();
            Area.repaint();
        }
        
        if(cmd.equals("CLK"))
        {
            // Shows the tested vector in the status bar, passes it to the machine as input, and
            // advances one step.
            Help.setText("Testando Vetor de entrada " + entradas.getVector());
            StatusBar.repaint();
            machine.setInput(entradas.getVector());
            machine.step();
        }
        
        if(cmd.equals("RESET"))
        {
            machine.reset();
        }
        
        Area.repaint();
    }

    /**
     * Runs before a reset. If a state is current, its highlight is removed and the thread pauses
     * 100 ms so the change can be seen before the initial state lights up.
     */
    public void beforeReset(State current)
    {
        if(current!=null)
        {
            ((CADState)machine.getCurrentState()).setActive(false);
            
            try
            {
                Thread.sleep(100);
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * With an initial state set, highlights it and shows its Moore output. With none, the display
     * is left as it was.
     */
    public void afterReset()
    {
        if(machine.getInitialState()!=null)
        {
            ((CADState)machine.getInitialState()).setActive(true);
            Saida.setText(machine.getMooreOutput());
        }
    }
    
    /**
     * Runs before a transition. It disables the simulator bar, shows the outputs, blinks the path
     * four times (200 ms on, 100 ms off, 1.2 s in total) and then un-highlights the state being
     * left.
     */
    public void beforeTransition(Path path)
    {
        CADPath end=(CADPath)path;

        SimulatorBar.setEnabled(false);
        // Moore output alone, or Moore and Mealy joined by a dash when Mealy outputs exist. For
        // example, "01" and "1" give "01-1".
        String out=machine.getMooreOutput();
        if(machine.getMealyOutputSize()>0)
            out=out + "-" + machine.getMealyOutput();
            
        Saida.setText(out);
        
        // Blink the transition being taken
        for(int i=0;i<4;i++)
        {
            end.setActive(true);
            Thread.yield();

            try
            {
                Thread.sleep(200);
            }
            catch(Exception ex)
            {
            }

            end.setActive(false);
            Thread.yield();

            try
            {
                Thread.sleep(100);
            }
            catch(Exception ex)
            {
            }
        }
        
        ((CADState)machine.getCurrentState()).setActive(false);
    }

    /**
     * Highlights the state just entered, shows its outputs in the same Moore-dash-Mealy format,
     * and re-enables the simulator bar that beforeTransition disabled.
     */
    public void afterTransition()
    {
        ((CADState)machine.getCurrentState()).setActive(true);
        
        String out=machine.getMooreOutput();
        
        if(machine.getMealyOutputSize()>0)
            out=out + "-" + machine.getMealyOutput();
            
        Saida.setText(out);        
        SimulatorBar.setEnabled(true);        
    }

    
    /**
     * Puts this panel and a freshly built menu bar into the frame, packs it, and centres it on
     * screen. The splash window is kept in front for about a second and then disposed. Only after
     * that is the frame stored as the parent for dialogs and choosers, and the machine's fonts are
     * calculated.
     */
    public void setParentFrame(JFrame frame,JWindow loading)
    {        
        frame.getContentPane().add(this);
        frame.setJMenuBar(buildMenuBar());
        
        frame.pack();
        
        Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame by subtracting half its size from half the screen size. Example: on a
        // 1920x1080 screen an 820x500 frame goes to (550,290).
        frame.setLocation(screen.width/2 - frame.getSize().width/2,screen.height/2 - frame.getSize().height/2);
        frame.show();

        loading.toFront();        
        Thread.yield();                
        
        try
        {
            Thread.sleep(1000);
        }
        catch(Exception ee)
        {
        }
        
        loading.hide();
        loading.dispose();
        
        App=frame;        
        
        machine.calcFont();
    }
}
