package StateMachine;

class JKFlipFlop extends FlipFlop
{
  /**
   * Two characters, J then K, per state bit, so the result is twice as long as to: 0→0 "0X", 0→1
   * "1X", 1→0 "X1", 1→1 "X0".
   */
  public String transition(String from, String to)
  {
    String retval = "";
    
    // Preencher entrada JK de acordo com o estado atual e o desejado
    
    for(int index=0; index<to.length(); index++)
    {
      if(from.charAt(index) == '0') // Estado de Q = 0
        retval+=(to.charAt(index) == '0')?"0X":"1X";
      else // Estado de Q = 1
        retval+=(to.charAt(index) == '0')?"X1":"X0";
    }
    
    return retval;
  }
}
