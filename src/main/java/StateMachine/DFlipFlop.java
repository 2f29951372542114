/*
 * A D input equals the next state, so transition returns the target code.
 */
package StateMachine;

class DFlipFlop extends FlipFlop
{
  public String transition(String from, String to)
  {
    return to;
  }
}
