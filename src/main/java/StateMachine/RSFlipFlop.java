package StateMachine;

class RSFlipFlop extends FlipFlop {

    public RSFlipFlop() {
        super();
    }


    /**
     * Two characters per bit going from s1 to s2; e.g. "01" to "11" gives "010X".
     */
    public String transition(String s1, String s2) {
        String out = "";
        for (int i = 0; i < s2.length(); i++) {
			if (s1.charAt(i) == '0') {
        		out += (s2.charAt(i) == '0' ? "X0" : "01");
			} else {
        		out += (s2.charAt(i) == '0' ? "10" : "0X");
			}
        }
        return out;
    }
}
