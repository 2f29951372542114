package StateMachine;

class TFlipFlop extends FlipFlop
{
  /**
   * One character per state bit: '1' where the bit changes (T toggles), '0' where it stays.
   */
  public String transition(String from, String to)
  {
    String retval = "";
    
    // Preencher entrada T de acordo com o estado atual e o desejado
    
    for(int index=0; index<to.length(); index++)
      retval+=(from.charAt(index) == to.charAt(index))?"0":"1";
    
    return retval;
  }
}
