/*
 * Creates flip-flop strategies by type constant; each subclass maps a current and next state code
 * to that flip-flop's excitation bits. Also offers bit-count and zero-padded binary helpers for
 * state codes.
 */
package StateMachine;

public abstract class FlipFlop
{
  public static final int FLIP_FLOP_D  = 0;
  public static final int FLIP_FLOP_T  = 1;
  public static final int FLIP_FLOP_JK = 2;
  public static final int FLIP_FLOP_RS = 3;

  static String filler = "00000000000000000000000000000000";
  
  public abstract String transition(String from, String to);
  
  /**
   * Any unknown type falls back to a D flip-flop.
   */
  public static FlipFlop create(int type)
  {
    switch(type)
    {
      case FLIP_FLOP_D: return new DFlipFlop();
      case FLIP_FLOP_T: return new TFlipFlop();
      case FLIP_FLOP_JK: return new JKFlipFlop();
      case FLIP_FLOP_RS: return new RSFlipFlop();
    }
    
    // Padrao
    return new DFlipFlop();
  }
  
  /**
   * Counts the bits needed for n codes: 8 becomes 7, then 3, 1, 0, giving 3; n of 1 still gives 1.
   */
  public static int Log2(int n)
  {
    int count = 0;
    
    n--; // Evitar que numeros binarios puros contem muitos bits
    do
    {
      count++;
      n/=2;
    }while(n>=1);
    
    return count;
  }
  
  /**
   * Pads with zeros on the left: toBinary(5, 4) gives "0101".
   */
  public static String toBinary(int n, int size)
  {
    String bin = Integer.toBinaryString(n);
    
    return filler.substring(0, size-bin.length()) + bin;
  }

}
