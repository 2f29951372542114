/*
 * Drives the state-diagram editor through the same entry points its user reaches: synthetic mouse
 * events handed straight to the window's handler methods, action command strings, popup menu items
 * and the modal dialogs those open. Each test gets a new editor bound to its own frame in start,
 * and stop halts the simulator thread before the frame goes. Calls that open a modal dialog run on
 * a background thread. Meanwhile the test thread finds the dialog by title, edits it on the event
 * dispatch thread and then joins. The later tests select each tab and read back the tables and
 * text it shows for the drawn machine.
 */
package BrideTo;

import static org.junit.Assert.*;

import StateMachine.BitMask;
import StateMachine.Machine;
import StateMachine.State;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The editor, driven through CADWin as a user drives it
public class CADWinTest
{
  /**
   * Modifier masks for the synthetic events: LEFT releases draw and select, RIGHT releases open
   * the popup, as the tests below expect.
   */
  static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK;
  /**
   * Indexes of the items in the popup menu; menu uses them to pick a component of win.pop.
   */
  static final int REMOVE = 0, UNMARK = 1, INITIAL = 2, PROPERTIES = 3;

  /**
   * JUnit makes a new folder for each test and deletes it afterwards, so saved files never outlive
   * the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  CADWin win;
  JFrame frame;

  @Before
  public void start()
  {
    win = new CADWin();
    frame = new JFrame("OrangeCAD 2002");
    win.setParentFrame(frame, new JWindow());
  }

  @After
  public void stop()
  {
    // The simulator runs on its own thread (the tests await its state changes), so it is stopped
    // before the frame is disposed.
    win.machine.stopSimulator();
    frame.dispose();
  }

  // ---------------------------------------------------------------- user actions

  MouseEvent mouse(Component c, int id, int mods, int x, int y)
  {
    // Builds a single-click event at (x, y) relative to c, with time 0 and no popup trigger;
    // callers pass it directly to the window's handler instead of posting it.
    return new MouseEvent(c, id, 0, mods, x, y, 1, false);
  }

  CADState add(int x, int y)
  {
    // A CTRL plus left release on the drawing area adds a state; the newest state is then taken as
    // the last one in the machine, so this relies on new states being appended.
    win.mouseReleased(mouse(win.Area, MouseEvent.MOUSE_RELEASED, LEFT | InputEvent.CTRL_MASK, x, y));
    return (CADState) win.machine.getState(win.machine.countStates() - 1);
  }

  void click(Component c)
  {
    // A plain left release on a state either marks it as the start of a transition or, with a
    // start already marked, ends the transition there.
    win.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, LEFT, 5, 5));
  }

  CADPath link(CADState a, CADState b)
  {
    click(a);
    click(b);
    // The new path is expected to be last in a's path list, for ordinary transitions and for
    // self-loops (a == b) alike.
    return (CADPath) a.getPaths().lastElement();
  }

  void menu(Component c, int item)
  {
    // The right release opens the popup, and then the item at the given index is clicked.
    win.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, RIGHT, 5, 5));
    ((JMenuItem) win.pop.getComponent(item)).doClick();
  }

  void command(String cmd)
  {
    // Sends the command string with the window itself as the event source.
    win.actionPerformed(new ActionEvent(win, ActionEvent.ACTION_PERFORMED, cmd));
  }

  // Runs what opens a modal dialog, which blocks until the dialog is answered
  static Thread background(Runnable r)
  {
    // Callers join the thread with a timeout once the dialog has been answered.
    Thread t = new Thread(r);
    t.start();
    return t;
  }

  static void await(BooleanSupplier c) throws Exception
  {
    // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so that a
    // condition still false fails the test.
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++)
      Thread.sleep(100);
    assertTrue(c.getAsBoolean());
  }

  static Window dialog(String title) throws Exception
  {
    // Same ten-second budget as await; only a showing Dialog whose title matches exactly counts,
    // so a hidden dialog left over with that title is skipped.
    for (int i = 0; i < 100; i++)
    {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
          return w;
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  /**
   * Depth-first walk of the whole component tree, so a match nested inside another match is
   * returned as well; results come in child order, which the tests index into with get(0), get(1)
   * and so on.
   */
  static <T> List<T> all(Container c, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    for (Component k : c.getComponents())
    {
      if (type.isInstance(k))
        found.add(type.cast(k));
      if (k instanceof Container)
        found.addAll(all((Container) k, type));
    }
    return found;
  }

  /**
   * Compares the label after trimming, so padded button texts still match; the first match in
   * depth-first order wins.
   */
  static AbstractButton button(Container c, String text)
  {
    for (AbstractButton b : all(c, AbstractButton.class))
      if (text.equals(b.getText().trim()))
        return b;
    throw new AssertionError("no button " + text);
  }

  static void edt(Runnable r) throws Exception
  {
    // Runs r on the event dispatch thread and blocks until it finishes, so dialog edits happen
    // there while a background thread sits inside the modal show.
    SwingUtilities.invokeAndWait(r);
  }

  static void choose(String title, File file) throws Exception
  {
    // Finds the chooser inside the titled dialog and approves the file on the event thread, which
    // closes the chooser and lets the blocked background call go on.
    JFileChooser fc = all(dialog(title), JFileChooser.class).get(0);
    edt(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
  }

  Container tab(int index)
  {
    // Selecting tab 0 first turns the second call into a real change for any other index, so the
    // pane fires its change event even when that tab was already showing.
    win.Tabbed.setSelectedIndex(0);
    win.Tabbed.setSelectedIndex(index);
    return (Container) win.Tabbed.getComponentAt(index);
  }

  static Tables table(Container tab)
  {
    // Each tab is expected to hold one Tables view; the first one found is used.
    return all(tab, Tables.class).get(0);
  }

  static List<String> column(Tables t, int col)
  {
    List<String> v = new ArrayList<String>();
    for (int r = 0; r < t.getRowCount(); r++)
      v.add((String) t.getValueAt(r, col));
    return v;
  }

  // ---------------------------------------------------------------- editor tasks

  @Test
  public void ctrlClickDrawsNamedStates()
  {
    // Names come from a counter, so the first state is S0 and the next is S1; a click at (100,
    // 100) is expected to place the state at (75, 75), 25 less on each axis.
    CADState a = add(100, 100), b = add(300, 100);

    assertEquals("S0", a.getName());
    assertEquals("S1", b.getName());
    assertEquals(new Point(75, 75), a.getLocation());
    assertSame(win.Area, a.getParent());
  }

  @Test
  public void twoClicksDrawTransitionsAndSelfLoops()
  {
    CADState a = add(100, 100), b = add(300, 100);

    click(a);
    assertSame(a, win.pathStart);
    click(b);
    assertNull(win.pathStart);
    CADPath p = (CADPath) a.getPaths().get(0);
    assertSame(b, p.getState());
    // A new path covers every input with a single all-X mask, three bits wide by default.
    assertEquals(Arrays.asList("XXX"), p.getMasks());
    // The component from getTarget is also added to the drawing; later tests click it and open its
    // menu.
    assertSame(win.Area, p.getTarget().getParent());

    // A link from a state to itself makes a loop whose destination and owning state are both b.
    CADPath loop = link(b, b);
    assertSame(b, loop.getState());
    assertSame(b, loop.getParentState());
  }

  @Test
  public void dragFlipZoomAndOptionsArrangeTheDrawing()
  {
    CADState a = add(100, 100), b = add(300, 100);
    CADPath p = link(a, b);
    Point before = p.getLocation();

    // An ALT plus left press and drag moves the state by the drag offset: from (10, 10) to (30,
    // 60) is (20, 50), so (75, 75) becomes (95, 125).
    win.mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, LEFT | InputEvent.ALT_MASK, 10, 10));
    win.mouseDragged(mouse(a, MouseEvent.MOUSE_DRAGGED, LEFT | InputEvent.ALT_MASK, 30, 60));
    assertEquals(new Point(95, 125), a.getLocation());
    // By default the transition stays where it was during the drag and moves only on release.
    assertEquals(before, p.getLocation());
    win.mouseReleased(mouse(a, MouseEvent.MOUSE_RELEASED, LEFT | InputEvent.ALT_MASK, 30, 60));
    assertNotEquals(before, p.getLocation());
    assertNull(win.pathStart);

    // "Arrastar transicoes": the transition follows while dragging
    command("DRAG");
    before = p.getLocation();
    win.mousePressed(mouse(a, MouseEvent.MOUSE_PRESSED, LEFT | InputEvent.ALT_MASK, 10, 10));
    win.mouseDragged(mouse(a, MouseEvent.MOUSE_DRAGGED, LEFT | InputEvent.ALT_MASK, 10, 90));
    assertNotEquals(before, p.getLocation());

    // One press on the path's target is expected to set invert to -1.
    p.getTarget().dispatchEvent(mouse(p.getTarget(), MouseEvent.MOUSE_PRESSED, LEFT, 2, 2));
    assertEquals(-1, p.invert);

    // ZOOM_IN and then ZOOM_OUT change the shared static state size from 60 back to 50, so later
    // tests keep that size.
    command("ZOOM_IN");
    assertEquals(60, CADState.size);
    command("ZOOM_OUT");
    assertEquals(50, CADState.size);

    boolean buffered = win.Area.isDoubleBuffered();
    // DOUBLE toggles double buffering of the drawing area, so only the change is checked, not a
    // particular value.
    command("DOUBLE");
    assertNotEquals(buffered, win.Area.isDoubleBuffered());
  }

  @Test
  public void popupRemovesStatesAndTransitionsAndUnmarks()
  {
    CADState a = add(100, 100), b = add(300, 100), c = add(200, 250);
    CADPath ab = link(a, b), bc = link(b, c);

    // Removing a transition through its target's popup drops it from a and takes both the path and
    // its target off the drawing.
    menu(ab.getTarget(), REMOVE);
    assertTrue(a.getPaths().isEmpty());
    assertNull(ab.getParent());
    assertNull(ab.getTarget().getParent());

    // Removing a state also removes the transition that enters it, b to c, along with that
    // transition's target.
    menu(c, REMOVE);
    assertEquals(2, win.machine.countStates());
    assertNull(c.getParent());
    assertTrue(b.getPaths().isEmpty());
    assertNull(bc.getTarget().getParent());

    // a is marked as a path start; UNMARK from another state's menu clears the mark and gives a
    // its normal colour back.
    click(a);
    menu(b, UNMARK);
    assertNull(win.pathStart);
    assertEquals(CADState.normalColor, a.color);
  }

  @Test
  public void initialStateResetsTheSimulator() throws Exception
  {
    add(100, 100);
    CADState b = add(300, 100);

    // Choosing an initial state resets the simulator on its own thread, so the test waits for the
    // current state to reach b instead of checking at once.
    menu(b, INITIAL);
    assertSame(b, win.machine.getInitialState());
    await(() -> win.machine.getCurrentState() == b);
    assertEquals(CADState.activeColor, b.color);
  }

  @Test
  public void statePropertiesRenameAndSetMooreOutput() throws Exception
  {
    CADState a = add(100, 100);

    // The properties dialog is modal, so the menu call runs on a background thread while this
    // thread finds and fills the dialog.
    Thread t = background(() -> menu(a, PROPERTIES));
    Window d = dialog("Propriedades");
    edt(() -> {
      all(d, JTextField.class).get(0).setText("Q");
      // One click on the first output button gives the state the output 10, as the check below
      // expects.
      all(d, SignalButton.class).get(0).doClick();
      button(d, "OK").doClick();
    });
    // Waits at most five seconds for the modal call to return after OK.
    t.join(5000);

    assertEquals("Q", a.getName());
    assertEquals("10", a.getOutput());
  }

  @Test
  public void transitionPropertiesAddAndRemoveMasksWithMealyOutputs() throws Exception
  {
    // The clicks below treat buttons 0 to 2 as the input mask and button 3 as the single Mealy
    // output bit.
    win.machine.setOutputSize(2, 1);
    CADState a = add(100, 100), b = add(300, 100);
    CADPath p = link(a, b);

    Thread t = background(() -> menu(p.getTarget(), PROPERTIES));
    Window d = dialog("Propriedades");
    List<SignalButton> bits = all(d, SignalButton.class);
    edt(() -> {
      // Per the expected 01X/1: one click turns bit 0 from X to 0, two clicks turn bit 1 to 1, bit
      // 2 stays X, and one click sets the output to 1.
      bits.get(0).doClick();
      bits.get(1).doClick();
      bits.get(1).doClick();
      bits.get(3).doClick();
      button(d, "Adicionar").doClick();
    });
    // The first real mask replaces the path's default all-X mask.
    assertEquals(Arrays.asList("01X/1"), p.getMasks());

    edt(() -> {
      all(d, JList.class).get(0).setSelectedIndex(0);
      // Removing the only mask brings the default back, with output 0.
      button(d, "Remover").doClick();
      button(d, "OK").doClick();
    });
    t.join(5000);
    assertEquals(Arrays.asList("XXX/0"), p.getMasks());

    // a vector read back into mask buttons keeps its don't-cares
    InputVector mask = new InputVector(2, SignalButton.MASK_TYPE);
    // The x given later overwrites the earlier 01 and is kept as a don't-care, read back in upper
    // case.
    mask.setVector("01");
    mask.setVector("x1");
    assertEquals("X1", mask.getVector());
  }

  @Test
  public void projectPropertiesResizeMachineStatesTransitionsAndInputs() throws Exception
  {
    CADState a = add(100, 100), b = add(300, 100);
    CADPath p = link(a, b);

    // The three fields take, in order, the input size, the Moore size and the Mealy size, as the
    // checks after OK confirm.
    Thread t = background(() -> command("PROP"));
    Window d = dialog("Propriedades do Projeto");
    edt(() -> {
      List<JTextField> f = all(d, JTextField.class);
      f.get(0).setText("2");
      f.get(1).setText("1");
      f.get(2).setText("1");
      button(d, "OK").doClick();
    });
    t.join(5000);

    assertEquals(2, win.machine.getInputSize());
    assertEquals(1, win.machine.getMooreOutputSize());
    assertEquals(1, win.machine.getMealyOutputSize());
    // Existing data is refitted to the new sizes: b's output becomes one bit, the default mask
    // shrinks from XXX to XX and gets a one-bit Mealy output of 0, and the input vector becomes
    // two zeros.
    assertEquals("0", b.getOutput());
    assertEquals(Arrays.asList("XX/0"), p.getMasks());
    assertEquals("00", win.entradas.getVector());

    // a listener added with setAction hears OK
    boolean[] told = {false};
    // A dialog built directly, with a listener given through setAction; pressing OK must reach
    // that listener.
    t = background(() -> {
      Dialogs.ProjDiag diag = new Dialogs.ProjDiag(frame, win.machine);
      diag.setAction(e -> told[0] = true);
      diag.show();
    });
    Window again = dialog("Propriedades do Projeto");
    edt(() -> button(again, "OK").doClick());
    t.join(5000);
    assertTrue(told[0]);
  }

  @Test
  public void clockFollowsMatchingTransitionAndResetReturns() throws Exception
  {
    CADState a = add(100, 100), b = add(300, 100);
    a.setOutput("01");
    b.setOutput("10");
    // Only inputs whose first bit is 1 take the path from a to b, with no Mealy output.
    link(a, b).addMask(new BitMask("1XX"), "");

    menu(a, INITIAL);
    // The output field shows a's Moore output once the simulator has reset to the initial state.
    await(() -> "01".equals(win.Saida.getText()));

    // With the first input bit not set, the mask does not match and a clock leaves a in place;
    // there is no change to await, so the test only gives the simulator time.
    command("CLK");
    Thread.sleep(300);
    assertSame(a, win.machine.getCurrentState());

    ((SignalButton) win.entradas.getComponent(0)).doClick();
    // Clicking the first input button sets the first bit, so this clock matches 1XX and moves to
    // b.
    command("CLK");
    await(() -> "10".equals(win.Saida.getText()));
    assertSame(b, win.machine.getCurrentState());
    assertEquals(CADState.activeColor, b.color);

    // RESET brings the machine back to the initial state a.
    command("RESET");
    await(() -> win.machine.getCurrentState() == a);

    // SIMUL toggles the simulator bar, which is expected to be hidden after this toggle.
    command("SIMUL");
    assertFalse(win.SimulatorBar.isVisible());
  }

  @Test
  public void newProjectEmptiesTheDrawing()
  {
    link(add(100, 100), add(300, 100));

    // NEW clears the machine and the drawing and restarts the name counter, so the next state is
    // S0 again.
    command("NEW");
    assertEquals(0, win.machine.countStates());
    assertEquals(0, win.Area.getComponentCount());
    assertEquals("S0", add(100, 100).getName());
  }

  @Test
  public void savedProjectLoadsBackReadyToSimulate() throws Exception
  {
    File file = tmp.newFile("projeto.ocd");
    CADState a = add(100, 100), b = add(300, 100);
    link(a, b).addMask(new BitMask("1XX"), "");
    menu(a, INITIAL);
    await(() -> win.machine.getCurrentState() == a);

    // SAVE opens a modal chooser; the background call returns once choose approves the file, and
    // the status text then names it.
    Thread t = background(() -> command("SAVE"));
    choose("Salvar Projeto", file);
    t.join(5000);
    assertEquals("Arquivo 'projeto.ocd' gerado.", win.Help.getText());

    command("NEW");
    t = background(() -> command("LOAD"));
    // LOAD puts the states back on the drawing area and restores the initial state and the paths
    // with their masks.
    choose("Abrir Projeto", file);
    t.join(5000);

    Machine m = win.machine;
    assertEquals(2, m.countStates());
    State la = m.getState(0), lb = m.getState(1);
    assertEquals("S0", la.getName());
    assertSame(win.Area, la.getParent());
    assertSame(la, m.getInitialState());
    CADPath lp = (CADPath) la.getPaths().get(0);
    assertSame(lb, lp.getState());
    assertEquals(Arrays.asList("1XX"), lp.getMasks());
    // The name counter goes on after the loaded S0 and S1, so the next new state is S2.
    assertEquals("S2", add(200, 250).getName());

    ((SignalButton) win.entradas.getComponent(0)).doClick();
    // The loaded machine simulates: setting the first input and clocking reaches lb.
    command("CLK");
    await(() -> m.getCurrentState() == lb);
  }

  @Test
  public void transitionMapNamesNextStatesAndCollisions()
  {
    CADState a = add(100, 100), b = add(300, 100), c = add(200, 250);
    link(a, b).addMask(new BitMask("1XX"), "");
    link(a, c).addMask(new BitMask("11X"), "");

    // Column 0 holds the state name and columns 1 to 8 the input combinations 000 to 111, so
    // column 5 is 100.
    Tables t = table(tab(1));
    assertEquals("100", t.getColumnName(5));
    // Row S0: inputs 000 to 011 match no mask ( - ), 100 and 101 match only 1XX (S1), and 110 and
    // 111 match both 1XX and 11X, which is shown as Indefinido.
    assertEquals(Arrays.asList("S0", " - ", " - ", " - ", " - ", "S1", "S1", "Indefinido", "Indefinido"),
                 Arrays.asList(((Tables.MapTableModel) t.getModel()).Data[0]));
    // S1 has no paths, so its row shows  -  for every input.
    assertEquals(" - ", t.getValueAt(1, 5));

    // with no inputs the one combination is the empty vector
    win.machine.setInputSize(0);
    t = table(tab(1));
    assertEquals(Arrays.asList("S0", "Indefinido"), Arrays.asList(((Tables.MapTableModel) t.getModel()).Data[0]));
  }

  @Test
  public void stateAssignmentEncodesAndTakesEdits() throws Exception
  {
    add(100, 100);
    add(300, 100);
    add(200, 250);

    Container pnl = tab(2);
    // Three states need two bits: binary counts 00, 01, 10; Gray changes one bit per step, 00, 01,
    // 11; One-Hot gives each state its own bit.
    assertEquals(Arrays.asList("00", "01", "10"), column(table(pnl), 1));
    button(pnl, "Gray").doClick();
    assertEquals(Arrays.asList("00", "01", "11"), column(table(pnl), 1));
    button(pnl, "One-Hot").doClick();
    assertEquals(Arrays.asList("001", "010", "100"), column(table(pnl), 1));
    button(pnl, "Bin\u00e1rio").doClick();

    Tables t = table(pnl);
    // Giving state 0 the code 10, which state 2 already holds, swaps the two codes (state 2 takes
    // 00) and switches the machine to user-defined encoding.
    t.setValueAt("10", 0, 1);
    assertEquals(Arrays.asList("10", "01", "00"), column(t, 1));
    assertEquals("10", win.machine.getState(0).getStateCode());
    assertEquals("00", win.machine.getState(2).getStateCode());
    assertEquals(Machine.ENCODING_USER_DEFINED, win.machine.getEncodingType());
  }

  @Test
  public void transitionTableShowsNextStateCodes()
  {
    CADState a = add(100, 100), b = add(300, 100);
    link(a, b);

    // Two states fit in one bit, so the codes are 0 and 1; a's all-X path sends every input to b's
    // code 1, and b, with no paths, shows  - .
    Tables t = table(tab(3));
    assertEquals(Arrays.asList("0", "1"), column(t, 0));
    assertEquals(Arrays.asList("1", " - "), column(t, 8));
  }

  @Test
  public void excitationTableFollowsTheFlipFlop()
  {
    add(100, 100);
    CADState b = add(300, 100), c = add(200, 250);
    link(b, c);

    Container pnl = tab(4);
    // Only b has a path, so there is one row: b's code 01, its mask XXX, then the T excitation 11,
    // since both bits change on the way to c's code 10.
    button(pnl, "T").doClick();
    Tables t = table(pnl);
    assertEquals(1, t.getRowCount());
    assertEquals(Arrays.asList("01", "XXX", "11", "00"),
                 Arrays.asList(((Tables.MapTableModel) t.getModel()).Data[0]));

    button(pnl, "JK").doClick();
    // JK writes two characters per bit: the left bit going 0 to 1 gives 1X and the right bit going
    // 1 to 0 gives X1.
    assertEquals("1XX1", table(pnl).getValueAt(0, 2));
  }

  @Test
  public void synthesisWritesEspressoVhdlAndAbel()
  {
    CADState a = add(100, 100), b = add(300, 100);
    link(a, b).addMask(new BitMask("1X0"), "");

    Container pnl = tab(5);
    JTextArea text = all(pnl, JTextArea.class).get(0);
    // One state bit plus three inputs give .i 4; S0's row starts with its code 0 followed by the
    // mask 1X0, written with - for X.
    assertTrue(text.getText().contains(".i 4\n.o 3\n01-0 100\n.e"));

    button(pnl, "VHDL").doClick();
    // The mask's bits are numbered from the left as 2, 1, 0, so 1X0 requires bit 2 to be 1 and bit
    // 0 to be 0, and the X adds no term.
    assertTrue(text.getText().contains("IF Inputs(2)='1' and Inputs(0)='0' THEN"));
    button(pnl, "ABEL").doClick();
    assertTrue(text.getText().contains("IF (Input==[1,X,0]) THEN S1;"));
  }

  @Test
  public void minimizeShowsEspressoResult()
  {
    CADState a = add(100, 100), b = add(300, 100);
    CADPath p = link(a, b);
    // 1X0 and 1X1 differ only in the last bit, so minimizing merges them into the single cube 01--
    // and .p counts one product.
    p.addMask(new BitMask("1X0"), "");
    p.addMask(new BitMask("1X1"), "");

    Container pnl = tab(5);
    button(pnl, "Minimizar").doClick();
    String text = all(pnl, JTextArea.class).get(0).getText();
    assertTrue(text.startsWith("# ================== [ MINIMIZADO ] ===============\n"));
    assertTrue(text.contains(".p 1\n01-- 100\n.e"));
  }

  @Test
  public void synthesisIsSavedToTheChosenFile() throws Exception
  {
    File file = tmp.newFile("maquina.pla");
    link(add(100, 100), add(300, 100));

    Container pnl = tab(5);
    // The save button opens a modal chooser, so it is clicked on a background thread.
    Thread t = background(() -> button(pnl, "Salvar").doClick());
    choose("Salvar Sintese", file);
    t.join(5000);
    // The file holds exactly the text that the tab shows.
    assertEquals(all(pnl, JTextArea.class).get(0).getText(), new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void helpAndAboutDialogsShowTheirContent() throws Exception
  {
    Thread t = background(() -> command("AJUDA"));
    Window d = dialog("Ajuda OrangeCAD");
    String help = all(d, JLabel.class).get(0).getText();
    assertTrue(help.startsWith("<html>"));
    assertTrue(help.contains("CTRL") && help.contains("Estado Inicial"));
    edt(() -> button(d, "OK").doClick());
    t.join(5000);

    t = background(() -> command("ABOUT"));
    Window about = dialog("Sobre OrangeCAD");
    // Each label in the about dialog is expected to carry an image icon that has finished loading.
    for (JLabel l : all(about, JLabel.class))
      assertEquals(MediaTracker.COMPLETE, ((ImageIcon) l.getIcon()).getImageLoadStatus());
    edt(() -> button(about, "OK").doClick());
    t.join(5000);
    // OK closes the about dialog.
    assertFalse(about.isShowing());
  }

  // ---------------------------------------------------------------- rules

  @Test
  public void assignmentTableRefusesInvalidCodesAndDuplicateNames()
  {
    // One input and two states, so codes are one bit wide; the table is built directly, with no
    // editor.
    Machine m = new Machine(1, 0, 0);
    m.addState(new State());
    m.addState(new State());
    Tables t = new Tables(Tables.TABLE_ASSIGN, m);

    // 2 is not a binary code, 00 is too wide for one bit, and S1 is already the other state's
    // name, so all three edits are refused and the encoding stays binary.
    t.setValueAt("2", 0, 1);
    t.setValueAt("00", 0, 1);
    t.setValueAt("S1", 0, 0);
    assertEquals("0", m.getState(0).getStateCode());
    assertEquals("S0", m.getState(0).getName());
    assertEquals(Machine.ENCODING_NORMAL_BINARY, m.getEncodingType());

    // A name no other state uses is accepted.
    t.setValueAt("A", 0, 0);
    assertEquals("A", m.getState(0).getName());
  }
}
