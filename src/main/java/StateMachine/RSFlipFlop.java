package StateMachine;

class RSFlipFlop extends FlipFlop {

    public RSFlipFlop() {
        super();
    }


    /**
     * Two characters per bit for the move from one code to the next; e.g. "01" to "11" gives "010X".
     */
    public String transition(String from, String to) {
        String out = "";
        for (int i = 0; i < to.length(); i++) {
			if (from.charAt(i) == '0') {
        		out += (to.charAt(i) == '0' ? "X0" : "01");
			} else {
        		out += (to.charAt(i) == '0' ? "10" : "0X");
			}
        }
        return out;
    }
}
