/*
 * Extends the state-machine model with an AWT container, so that each state, each path and each
 * path's arrow target is also a component added to or removed from that container. createState,
 * createPath and removeState keep the model and the container in step, and the redraw methods
 * recompute path geometry after states move. calcFont and setInputSize reset the static label
 * sizes that every CADPath shares. save takes the listeners and the container off the machine,
 * writes four objects, then puts everything back. load reads the same four objects in the same
 * order through a class filter, refills the container and wires the listener back in.
 */
package BrideTo;

import StateMachine.Machine;
import StateMachine.MachineListener;
import StateMachine.State;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;
import java.util.Vector;

public class CADMachine extends Machine implements Serializable
  {
  /**
   * Stays null until setContainer is called. calcFont then does nothing, while createPath,
   * createState and removeState use it directly, so setContainer must come first.
   */
  Container container  = null;

  public void calcFont()
    {
    // Test if setContainer() was called //
    if (container==null)
      return;

    Graphics g = container.getGraphics();

    // Shall set a container in order to get a Graphics context //
    if (g==null)
      return;

    // Simple test to calculate the CADPath size based upon interface utilization //
    String str = "";
    // The string has one character per input and Mealy output plus one. For example, 3 inputs and
    // 2 Mealy outputs give "XXXXXX" (6 characters), and CADPath.calcFont turns that into min_width
    // = 16 + its pixel width.
    for (int i=0;i<(getInputSize() + getMealyOutputSize() + 1);i++)
      str+="X";

    CADPath.calcFont(g,str);
    }

  public void setContainer(Container cont)
    {
    container = cont;
    }

  public void initialize()
    {
    super.initialize();

    // Zeroes the label sizes that all paths share. While min_width is 0, CADPath.recalcLocation
    // measures them again from the first mask once a Graphics is available.
    CADPath.min_height = 0;
    CADPath.min_width  = 0;

    calcFont();
    }

  // Recalculates the paths leaving and entering the given state //
  public void redrawPaths(State state)
    {
    // Outgoing and incoming paths both have an end on this state, so both need their geometry
    // redone after it moves.
    Vector paths = new Vector();

    paths.addAll(state.getPaths());
    paths.addAll(getPathsTo(state));

    for (int i=0;i<paths.size();i++ )
      ((CADPath)paths.elementAt(i)).recalcLocation();
    }

  public void redrawAllPaths()
    {
    // Each path is held in its source state's list (createPath calls S1.addPath), so walking only
    // the outgoing lists reaches every path.
    for (int i=0;i<states.size();i++ )
      {
      Vector paths = ((State)states.elementAt(i)).getPaths();

      for (int j=0;j<paths.size();j++ )
        ((CADPath)paths.elementAt(j)).recalcLocation();
      }
    }


  public void removeState(State state)
    {
    Vector paths = new Vector();

    paths.addAll(state.getPaths());
    paths.addAll(getPathsTo(state));

    for (int i=0;i<paths.size();i++ )
      {
      CADPath path = ((CADPath)paths.elementAt(i));

      // For an incoming path the parent is another state, so this takes the path out of the
      // surviving state's list as well.
      path.getParentState().removePath(path);

      // The path and its arrow target are separate children of the container, so both must be
      // removed.
      container.remove(path);
      container.remove(path.getTarget());
      }

    states.remove(state);

    container.remove(state);

    container.repaint();
    }

  // Create a path that links states S1 and S2 //
  public CADPath createPath(CADState S1, CADState S2)
    {
    // Allows at most one path per ordered pair of states; a duplicate returns null, which callers
    // must handle.
    if (S1.hasPathTo(S2)==false)
      {
        CADPath path = new CADPath(S1,S2);

        path.setInputSize(getInputSize());
        path.setOutputSize(getMealyOutputSize());
        // CADState.addPath calls recalcLocation, so the new path gets its geometry here.
        S1.addPath(path);

        container.add(path);
        container.add(path.getTarget());

        return path;
      }
      else
        return null;
    }

  public CADState createState(int X, int Y)
    {
    CADState state = new CADState(X,Y);
    state.setOutputSize(getMooreOutputSize(),getMealyOutputSize());
    addState(state);
    container.add(state);
    state.repaint();

    // Adding a state sets a user-defined encoding back to normal binary.
    if (getEncodingType() == Machine.ENCODING_USER_DEFINED)
      setEncodingType(Machine.ENCODING_NORMAL_BINARY);

    return state;
    }

  public void setInputSize(int value)
    {
    super.setInputSize(value);

    // A new input count changes the label width, so this forces the next recalcLocation to measure
    // it again.
    CADPath.min_width = 0;
    }

  /**
   * The listener is cast to both MouseListener and MouseMotionListener, so it must implement both.
   * Arrow targets only ever get the mouse listener.
   */
  private void removeListeners(EventListener listener)
    {
    for (int i=0;i<countStates();i++ )
      {
      CADState state = (CADState)getState(i);
      state.removeMouseListener((MouseListener)listener);
      state.removeMouseMotionListener((MouseMotionListener)listener);

      Vector paths = state.getPaths();
      for (int j=0;j<paths.size();j++)
        {
        CADPath path = (CADPath)paths.elementAt(j);
        path.getTarget().removeMouseListener((MouseListener)listener);
        }
      }
    }

  private void addListeners(EventListener listener)
    {
    for (int i=0;i<countStates();i++ )
      {
      CADState state = (CADState)getState(i);
      state.addMouseListener((MouseListener)listener);
      state.addMouseMotionListener((MouseMotionListener)listener);

      Vector paths = state.getPaths();
      for (int j=0;j<paths.size();j++)
        {
        CADPath path = (CADPath)paths.elementAt(j);
        path.getTarget().addMouseListener((MouseListener)listener);
        }
      }
    }

  // Save CADMachine static method //
  public static boolean save(CADMachine machine, String fileName, EventListener listener)
    {
    Container container = machine.container;
    boolean result = true;

    // Listeners and the container are removed so they are not written into the stream. They are
    // restored after the try block, whether or not writing failed.
    machine.removeListeners(listener);
    machine.removeMachineListener((MachineListener)listener);
    machine.container = null;

    try (FileOutputStream file = new FileOutputStream(fileName);
         ObjectOutputStream oos = new ObjectOutputStream(file))
    {

    // The order is header, state serial number, the static CADState.size and then the machine;
    // load depends on this exact order. The size is static, so it is not saved with the states and
    // is written on its own.
    oos.writeObject("Arquivo Gerado por OrangeCAD");
    oos.writeObject(new Integer(machine.getStateSerialNumber()));
    oos.writeObject(new Integer(CADState.size));
    oos.writeObject(machine);
    }
    catch (Exception ex)
    {
    result = false;
    }

    machine.container = container;
    machine.addListeners(listener);
    machine.addMachineListener((MachineListener)listener);

    return result;
    }

  // Accepts only the classes that make up a saved CADMachine //
  private static ObjectInputFilter.Status checkClass(ObjectInputFilter.FilterInfo info)
    {
    // serialClass is null for checks that are not about a class, such as depth or reference
    // counts; UNDECIDED leaves those to the stream's default handling.
    Class cls = info.serialClass();

    if (cls == null)
      return ObjectInputFilter.Status.UNDECIDED;

    // Arrays are unwrapped to their element type, so an int[][] passes as a primitive and a
    // String[] is checked as String.
    while (cls.isArray())
      cls = cls.getComponentType();

    if (cls.isPrimitive())
      return ObjectInputFilter.Status.ALLOWED;

    String name = cls.getName();

    if (name.startsWith("java.") || name.startsWith("javax.swing.") || name.startsWith("javax.accessibility.")
        || name.startsWith("BrideTo.") || name.startsWith("StateMachine."))
      return ObjectInputFilter.Status.ALLOWED;

    // A rejected class makes readObject throw, which the catch below turns into a null result.
    return ObjectInputFilter.Status.REJECTED;
    }

  // Load CADMachine static method //
  public static CADMachine load(String fileName, Container container, EventListener listener)
    {
    Integer id;
    Integer size;
    CADMachine machine;

    try (FileInputStream file = new FileInputStream(fileName);
         ObjectInputStream ois = new ObjectInputStream(file))
    {
    ois.setObjectInputFilter(CADMachine::checkClass);

    // The header string is read and thrown away.
    ois.readObject();
    id = (Integer) ois.readObject();
    size = (Integer) ois.readObject();
    machine = (CADMachine) ois.readObject();
    machine.setContainer(container);

	    // Everything already in the container is removed before the loaded states and paths are
	    // added.
	    container.removeAll();

	    machine.addMachineListener((MachineListener)listener);

		  for (int i=0;i<machine.countStates();i++)
	      {
	      CADState state = (CADState) machine.getState(i);

	      state.addMouseListener((MouseListener) listener);
	      state.addMouseMotionListener((MouseMotionListener) listener);

	      Vector paths   = state.getPaths();

	      container.add(state);

	      for (int j=0;j<paths.size();j++)
		      {
		      CADPath path = (CADPath) paths.elementAt(j);
		      container.add(path);
		      container.add(path.getTarget());
		      path.getTarget().addMouseListener((MouseListener)listener);
		      }
       }
    }
    catch (Exception ex)
    {
    // On any failure load returns null, and the container may already have been emptied or partly
    // refilled.
    ex.printStackTrace();
    return null;
    }

    // The serial number and shared state size are only restored after a successful read. The size
    // is cut to a byte, matching the field's type.
    machine.setStateSerialNumber(id.intValue());
    CADState.size = size.byteValue();

    // Paths are positioned again using the restored state size.
    machine.redrawAllPaths();

    return machine;
    }
  }
