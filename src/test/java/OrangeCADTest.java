/*
 * Starts the whole program through its main method and checks what appears: the banner printed to
 * standard output, the splash window gone, and a main frame with an icon, three menus, six tabs
 * and nine toolbar buttons with loaded images.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import BrideTo.CADWin;

// The program started as OrangeCAD.main starts it
public class OrangeCADTest
{
  @Test
  public void mainPrintsBannerAndShowsTheFrame() throws Exception
  {
    // Standard output is swapped for a buffer so the banner can be read, and the finally block
    // restores it even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream banner = new ByteArrayOutputStream();
    System.setOut(new PrintStream(banner, true));
    try
    {
      OrangeCAD.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(banner.toString().contains("[ OrangeCAD v1.1b ]"));
    assertFalse(OrangeCAD.splash.isShowing());

    JFrame f = null;
    // The frame is found among all open frames by its title.
    for (Frame w : Frame.getFrames())
      if (w.isShowing() && "OrangeCAD 2002".equals(w.getTitle()))
        f = (JFrame) w;
    assertNotNull(f);
    assertNotNull(f.getIconImage());
    assertEquals(3, f.getJMenuBar().getMenuCount());

    // The editor is expected to be the first child of the content pane, with the toolbar as its
    // child 0 and the tab pane as its child 1.
    CADWin win = (CADWin) f.getContentPane().getComponent(0);
    JTabbedPane tabs = (JTabbedPane) win.getComponent(1);
    assertEquals(6, tabs.getTabCount());
    assertEquals("Sintese", tabs.getTitleAt(5));
    assertEquals(9, icons((Container) win.getComponent(0)));
    f.dispose();
  }

  // Counts the toolbar buttons, each of which must show an image loaded from /rsc
  private static int icons(Container c)
  {
    int n = 0;
    for (Component k : c.getComponents())
      if (k instanceof JButton)
      {
        // An image that failed to load, or is still loading, reports a status other than COMPLETE.
        assertEquals(MediaTracker.COMPLETE, ((ImageIcon) ((JButton) k).getIcon()).getImageLoadStatus());
        n++;
      }
      else if (k instanceof Container)
        n += icons((Container) k);
    return n;
  }
}
