/*
 * Exercises the machine model without any editor: a simulator running on its own thread, state
 * encodings, bit masks, paths with their default mask, collision detection, flip-flop excitation
 * and the three generated descriptions. codes and await wrap encoding and polling, and described
 * builds the machine that the description tests share.
 */
package StateMachine;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

// The rules the editor rests on: simulation, encoding, masks, collisions, flip-flops and
// the description languages
public class StateMachineTest
{
  static List<String> codes(Machine m)
  {
    Vector<String> v = new Vector<String>();
    // The encoding is redone first, so the codes follow the current encoding type.
    m.doEncoding();
    for (int i = 0; i < m.countStates(); i++)
      v.add(m.getState(i).getStateCode());
    return v;
  }

  static void await(Machine m, State s) throws Exception
  {
    // Polls up to 50 times at 100 ms, then asserts the final state.
    for (int i = 0; i < 50 && m.getCurrentState() != s; i++)
      Thread.sleep(100);
    assertSame(s, m.getCurrentState());
  }

  @Test
  public void simulatorTakesFirstMatchingPathKeepsStateWithoutMatchAndResets() throws Exception
  {
    Machine m = new Machine(2, 0, 0);
    State a = new State(), b = new State(), c = new State();
    m.addState(a);
    m.addState(b);
    m.addState(c);
    // Input 11 matches both paths, and the one added first, to b, is taken.
    a.addPath(b).addMask(new BitMask("1X"), "");
    a.addPath(c).addMask(new BitMask("11"), "");
    m.setInitialState(a);
    // The simulator starts on its own thread; after a pause the test resets it to the initial
    // state and waits for that state.
    m.startSimulator();
    Thread.sleep(200);
    m.reset();
    await(m, a);

    // 01 matches neither 1X nor 11, so the state stays a.
    m.setInput("01");
    m.step();
    Thread.sleep(200);
    assertSame(a, m.getCurrentState());

    m.setInput("11");
    m.step();
    await(m, b);

    m.reset();
    await(m, a);
    m.stopSimulator();
  }

  @Test
  public void encodingsGiveBinaryGrayAndOneHotCodes()
  {
    Machine m = new Machine(1, 0, 0);
    for (int i = 0; i < 5; i++)
      m.addState(new State());

    // Five states need three bits; Gray changes one bit per step, and one-hot uses one bit per
    // state.
    assertEquals(Arrays.asList("000", "001", "010", "011", "100"), codes(m));
    m.setEncodingType(Machine.ENCODING_GRAY_CODE);
    assertEquals(Arrays.asList("000", "001", "011", "010", "110"), codes(m));
    m.setEncodingType(Machine.ENCODING_ONE_HOT);
    assertEquals(Arrays.asList("00001", "00010", "00100", "01000", "10000"), codes(m));

    // User-defined encoding keeps a code set by hand.
    m.getState(0).setStateCode("111");
    m.setEncodingType(Machine.ENCODING_USER_DEFINED);
    assertEquals("111", codes(m).get(0));
  }

  @Test
  public void bitMaskMatchesCollidesAndResizes()
  {
    BitMask b = new BitMask("1x0");
    assertTrue(b.match("110"));
    assertTrue(b.match("100"));
    assertFalse(b.match("111"));
    // match(int) reads the number in binary: 4 is 100.
    assertTrue(b.match(4));
    // X10 and 1x0 both accept 110, so they collide, while 0XX cannot share a leading bit with 1x0.
    assertTrue(b.hasColision(new BitMask("X10")));
    assertFalse(b.hasColision(new BitMask("0XX")));

    // fill pads on the left with the given bit, and when the string is too long it keeps the
    // leftmost characters: 10110 cut to 3 gives 101.
    assertEquals("00101", BitMask.fill("101", 5, BitMask.ZERO_BIT));
    assertEquals("XX1", BitMask.fill("1", 3, BitMask.DONT_CARE));
    assertEquals("101", BitMask.fill("10110", 3, BitMask.ZERO_BIT));

    // Growing pads with X on the left and writes x as X, while shrinking resets the mask to all X
    // instead of cutting it.
    b.setSize(5);
    assertEquals("XX1X0", b.getMask());
    b.setSize(2);
    assertEquals("XX", b.getMask());
    // isValid accepts only 0 and 1.
    assertTrue(BitMask.isValid("0110"));
    assertFalse(BitMask.isValid("01X"));
  }

  @Test
  public void pathDropsDefaultMaskAndPutsItBack()
  {
    Path p = new Path();
    p.setInputSize(2);
    p.setOutputSize(2);
    assertEquals(Arrays.asList("XX/00"), p.getMasks());

    // The first real mask replaces the default XX/00 and returns false; the same inputs given
    // again replace the output and return true.
    assertFalse(p.addMask(new BitMask("01"), "11"));
    assertEquals(Arrays.asList("01/11"), p.getMasks());
    assertTrue(p.addMask(new BitMask("01"), "10"));
    assertEquals(Arrays.asList("01/10"), p.getMasks());

    // Removing the last mask brings the default back, and removing a mask that is not there
    // returns false.
    assertTrue(p.removeMask(new BitMask("01")));
    assertEquals(Arrays.asList("XX/00"), p.getMasks());
    assertFalse(p.removeMask(new BitMask("10")));
  }

  @Test
  public void stateMatchFlagsCollisionsAcrossAndWithinPaths()
  {
    State a = new State(), b = new State(), c = new State();
    Path ab = a.addPath(b);
    ab.addMask(new BitMask("1X"), "");
    a.addPath(c).addMask(new BitMask("11"), "");

    // 10 matches only 1X; 11 matches both paths, so the first is returned and the collision
    // flagged; 00 matches neither, yet hasColision still reports the overlap between the paths.
    assertSame(ab, a.match("10"));
    assertFalse(a.lastMatchColision());
    assertSame(ab, a.match("11"));
    assertTrue(a.lastMatchColision());
    assertNull(a.match("00"));
    assertTrue(a.hasColision());

    State d = new State();
    Path dc = d.addPath(c);
    dc.addMask(new BitMask("X1"), "");
    dc.addMask(new BitMask("0X"), "");
    // Inside one path, 01 matches both X1 and 0X and still counts as a collision, while 11 matches
    // only X1.
    assertSame(dc, d.match("01"));
    assertTrue(d.lastMatchColision());
    assertSame(dc, d.match("11"));
    assertFalse(d.lastMatchColision());
  }

  @Test
  public void flipFlopsExciteEachBitTransition()
  {
    // bits go 0->0, 0->1, 1->0, 1->1
    String from = "0011", to = "0101";
    // D copies each target bit and T marks the bits that change.
    assertEquals("0101", FlipFlop.create(FlipFlop.FLIP_FLOP_D).transition(from, to));
    assertEquals("0110", FlipFlop.create(FlipFlop.FLIP_FLOP_T).transition(from, to));
    // JK and RS write two characters per bit, eight in all for four bits.
    assertEquals("0X1XX1X0", FlipFlop.create(FlipFlop.FLIP_FLOP_JK).transition(from, to));
    assertEquals("X001100X", FlipFlop.create(FlipFlop.FLIP_FLOP_RS).transition(from, to));
  }

  // Two inputs, one Moore and one Mealy output, three states coded in two bits
  static Machine described()
  {
    // Three states take two state bits.
    Machine m = new Machine(2, 1, 1);
    State a = new State(), b = new State(), c = new State();
    m.addState(a);
    m.addState(b);
    m.addState(c);
    b.setOutput("1");
    Path ab = a.addPath(b);
    ab.addMask(new BitMask("1X"), "1");
    ab.addMask(new BitMask("01"), "0");
    b.addPath(a).addMask(new BitMask("XX"), "0");
    m.setInitialState(a);
    return m;
  }

  static int count(String text, String part)
  {
    // part is a regular expression; the -1 limit keeps trailing empty pieces, so a match at the
    // very end is still counted.
    return text.split(part, -1).length - 1;
  }

  @Test
  public void espressoWidthsFollowTheFlipFlopAndWriteDontCareAsDash()
  {
    Machine m = described();
    String d = m.getSynthesis(DescriptionLang.LANGUAGE_ESPRESSO);
    // Two state bits plus two inputs give .i 4, and the rows are expected to write don't-cares as
    // -.
    assertTrue(d.contains(".i 4\n.o 4\n"));
    assertTrue(d.contains("001- 0111\n"));
    assertTrue(d.contains("0001 0110\n"));
    assertTrue(d.contains("01-- 0000\n"));
    assertFalse(d.contains("X"));

    m.setFlipFlopType(FlipFlop.FLIP_FLOP_JK);
    // JK needs two excitation columns per state bit, so two more output columns than D: .o 6.
    assertTrue(m.getSynthesis(DescriptionLang.LANGUAGE_ESPRESSO).contains(".o 6\n"));
    m.setFlipFlopType(FlipFlop.FLIP_FLOP_RS);
    assertTrue(m.getSynthesis(DescriptionLang.LANGUAGE_ESPRESSO).contains("001- -00111\n"));
  }

  @Test
  public void vhdlChainsConditionsInsideEachState()
  {
    Machine m = described();
    String v = m.getSynthesis(DescriptionLang.LANGUAGE_VHDL);
    // Masks 1X and 01 become one IF and one ELSIF inside S0, closed by a single END IF.
    assertTrue(v.contains("IF Inputs(1)='1' THEN"));
    assertTrue(v.contains("IF Inputs(1)='0' and Inputs(0)='1' THEN"));
    assertEquals(1, count(v, "\t\t\tIF "));
    assertEquals(1, count(v, "\t\t\tELSIF "));
    assertEquals(1, count(v, "END IF;"));
    assertTrue(v.contains("type state_type is (S0,S1,S2);"));
    assertTrue(v.contains("Moore: out std_logic_vector (0 DOWNTO 0);\n\t       Mealy: out std_logic_vector (0 DOWNTO 0)"));
    assertTrue(v.contains("CURRENT_STATE <= S0;"));
    assertTrue(v.contains("\tsync: process (RST, CLOCK)\n"));

    // an all-X mask after a condition is its ELSE, and the IF is closed
    m.getState(0).addPath(m.getState(2)).addMask(new BitMask("XX"), "0");
    // The added all-X path comes after a condition, so it becomes the ELSE branch that goes to S2.
    v = m.getSynthesis(DescriptionLang.LANGUAGE_VHDL);
    assertTrue(v.contains("\t\t\tELSE\n\t\t\t\tMealy <= \"0\";\n\t\t\t\tNEXT_STATE <= S2;\n\t\t\tEND IF;\n"));
  }

  @Test
  public void abelPlacesPinsInOrder()
  {
    String a = described().getSynthesis(DescriptionLang.LANGUAGE_ABEL);
    // Pins are numbered in order: two inputs at 3 and 4, two state registers at 5 and 6, then the
    // Moore output at 7 and the Mealy output at 8.
    assertTrue(a.contains("\ti1..i0\t\tpin 3..4;\n\tQ1..Q0\t\tpin 5..6 istype 'reg';\n"));
    assertTrue(a.contains("\to0..o0\t\tpin 7..7 istype 'com';\n"));
    assertTrue(a.contains("\tm0..m0\t\tpin 8..8 istype 'com';\n"));
    assertTrue(a.contains("when (reset) regs := ^b00;"));
    assertTrue(a.contains("IF (Input==[1,X]) THEN S1 WITH Mealy:=^b1;"));
    assertTrue(a.contains("\t    ELSE IF (Input==["));
  }
}
