/*
 * Holds a pattern of '0', '1' and 'X' characters, where 'X' means don't care, and tests binary
 * strings, integers or other patterns against it. The String constructor and setMask derive the
 * size from the trimmed, upper-cased pattern, while setSize and fill pad on the left.
 */
package StateMachine;

import java.io.Serializable;

public class BitMask implements Serializable
{
  public static final int ZERO_BIT = 0;
  public static final int DONT_CARE = 1;

  private String mask;
  private int size = 0;

  static String fill_dont_care = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
  static String fill_zero_bit = "00000000000000000000000000000000";
  
  public BitMask() {mask = "";}
  public BitMask(int size)
  {
    this.size = size;
    mask = "";
    for(int x=0; x< this.size; x++) mask+="X";
  }
  
  public BitMask(String mask)
  {
    setMask(mask);
  }
  
  public boolean equals(Object obj)
  {
    if(obj instanceof BitMask) return ((BitMask)obj).getMask().equals(this.mask);
    else return false;
  }
  
  public int hashCode()
  {
    int retval = 0;
    for(int r=0; r< mask.length(); r++) retval += mask.charAt(r);
    return retval;
  }
  
  /**
   * Left-pads with '0' or 'X' up to size, or keeps the leftmost size characters: fill("101", 5,
   * ZERO_BIT) gives "00101", and fill("10110", 3, DONT_CARE) gives "101". Padding is taken from a
   * 32-character constant.
   */
  public static String fill(String s, int size, int filler)
  {
    String r;
    if(s == null) s = "";

    if(filler == ZERO_BIT)
    {
      if(size>=s.length()) r = fill_zero_bit.substring(0,size - s.length()) + s;
      else r= s.substring(0, size);
    }
    else
    {
      if(size>=s.length()) r = fill_dont_care.substring(0,size - s.length()) + s;
      else r= s.substring(0, size);
    }
    
    return r;
  }
   
  /**
   * Shrinking keeps the leftmost characters; growing prepends 'X's, so "10" resized to 4 becomes
   * "XX10".
   */
  public void setSize(int size) 
  {
    // Se ja existe uma mascara, preencher a diferenca com X's (DONT CARE)
    mask = (this.size >= size)?
            mask.substring(0, size):
            fill_dont_care.substring(0,size - this.size) + mask;
    
    this.size = size;
  }
  
  public void setMask(String mask) 
  {
    this.mask = mask.trim().toUpperCase();
    this.size = this.mask.length();
  }
  
  public String getMask() {return new String(mask);}
  
  /**
   * Walks the input's length, skipping 'X' positions and failing on the first fixed bit that
   * differs.
   */
  public boolean match(String input)
  {
    String compare = input.toUpperCase();
      
    for(int r = 0; r<compare.length(); r++)
      if(mask.charAt(r) != 'X')
        if(compare.charAt(r) != mask.charAt(r)) return false;
      
    return true;
  }

  public boolean match(BitMask input)
  {
    return match(input.getMask());
  }

  public static boolean isValid(String input)
  {
    for(int r=0; r<input.length(); r++)
      if(input.charAt(r) != '0' && input.charAt(r) != '1')
        return false;
    
    return true;
  }
  
  /**
   * Left-pads with zeros to the mask size: mask "1X0" with input 4 tests "100" and matches, while
   * input 1 tests "001" and fails.
   */
  public boolean match(int input)
  {
    // Converter o inteiro para binário
    String bits = Integer.toBinaryString(input);
    while(bits.length()< size) bits = "0" + bits;

    return match(bits);
  }
  
  /**
   * Returns true when the two patterns overlap, meaning no position has two different fixed bits.
   */
  public boolean hasColision(BitMask b)
  {
    for(int r=0; r< mask.length(); r++)
      if( (b.mask.charAt(r) != mask.charAt(r)) &&
          (b.mask.charAt(r) != 'X') &&
          (     mask.charAt(r) != 'X')
        ) return false;
    
    return true;
  }
  
  /**
   * Each 'X' doubles the count: "1XX" gives 4.
   */
  public int countValidInput()
  {
    int retval = 0;
    
    for(int o=0; o<mask.length(); o++)
      if(mask.charAt(o)=='X') retval++;
    
    return (int)Math.pow(2, retval);
  }
}
