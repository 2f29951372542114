package StateMachine;

import java.io.Serializable;
import java.util.Vector;

/**Classe que define a máquina de estados.
Possui um vetor de estados e informações sobre o funcionamento geral da máquina,
como número de entradas e saídas
*/

public class Machine implements Runnable, Serializable {

    private final int RESET_MODE = 0;
    private final int RUN_MODE = 1;
    private final int KILL_MODE = 2;

    public static final int ENCODING_NORMAL_BINARY = 0;
    public static final int ENCODING_GRAY_CODE = 1;
    public static final int ENCODING_ONE_HOT = 2;
    public static final int ENCODING_USER_DEFINED = 3;
    /**
     * Starts at RESET_MODE (0), so a wake of run before any command performs a reset.
     */
    private int mode;

    /**Vetor de estados*/
    protected Vector states = new Vector();
    /**Estado inicial*/
    protected State initialState;
    /**Estado atual*/
    protected State currentState;
    /**Entrada atual*/
    protected String input;
    /**Saida atual*/
    protected String mealyoutput;
    protected String mooreoutput;

    protected int FFtype = FlipFlop.FLIP_FLOP_D;
    protected int Encoding = ENCODING_NORMAL_BINARY;
    protected int Language = DescriptionLang.LANGUAGE_ESPRESSO;

    /**Número de entradas*/
    private byte inputSize;
    /**Número de saídas do tipo Moore*/
    private byte mooreOutputSize;
    /**Número de saídas do tipo Mealy*/
    private byte mealyOutputSize;
    private MachineListener theListener;

    private int countInput = 0;

    /**Construtor da classe
    @param inSize número de entradas
    @param mooreSize número de saídas do tipo Moore
    @param mealySize número de saídas do tipo Mealy
    */
    public Machine(int inSize, int mooreSize, int mealySize) {
        // Stored as bytes, so sizes above 127 wrap, e.g. 200 becomes -56.
        inputSize = (byte) inSize;
        mooreOutputSize = (byte) mooreSize;
        mealyOutputSize = (byte) mealySize;
        this.initialize();
    }

    public Machine() {
        this(0,0,0);
    }

    public void setEncodingType(int type) {
        Encoding = type;
    }

    public int getEncodingType() {
        return Encoding;
    }

    protected int getStateSerialNumber() {
        return State.getSerialNumber();
    }

    protected void setStateSerialNumber(int number) {
        State.setSerialNumber(number);
    }

    public void setFlipFlopType(int type) {
        FFtype = type;
    }

    public int getFlipFlopType() {
        return FFtype;
    }

    /**
     * Returns the 1-based position of the lowest set bit, and 0 for 0; e.g. 6 (binary 110) gives
     * 2.
     */
    private int firstBit(int bit) {
        if (bit == 0)
            return 0;

        int b = 1, i = 1;
        while ((b & bit) != b) {
            b <<= 1;
            i++;
        }
        return i;
    }

    /**
     * Flips the character at position bit, counted 1-based from the right; e.g. "000" with bit 2
     * gives "010". Bit 0 returns the code unchanged.
     */
    private String invertBit(String code, int bit) {
        if (bit == 0)
            return code;

        char b;
        if (code.charAt(code.length() - bit) == '0') {
            b = '1';
        } else {
            b = '0';
        }
        return (code.substring(0, code.length() - bit) + b + code.substring(code.length() - bit + 1, code.length()));
    }

    /**
     * Codes follow the order of the states vector, so reordering states changes their codes.
     * User-defined codes and an empty machine are left untouched.
     */
    public void doEncoding() {
        if (Encoding == ENCODING_USER_DEFINED)
            return;

        if (states.size() == 0)
            return;

        switch (Encoding) {
            case ENCODING_NORMAL_BINARY:
                // State i gets i in binary, in a width taken from FlipFlop.Log2 of the state
                // count.
                for (int i = 0; i < states.size(); i++) {
                    ((State)states.elementAt(i)).setStateCode(FlipFlop.toBinary(i, FlipFlop.Log2(states.size())));
                }
                break;
            case ENCODING_GRAY_CODE:
                if (states.size() > 0) {
                    String code = FlipFlop.toBinary(0, FlipFlop.Log2(states.size()));
                    ((State)states.elementAt(0)).setStateCode(code);
                    // Flipping the bit at the lowest set bit of i makes neighbours differ in one
                    // bit; with a 3-bit code, i = 0 to 4 give 000, 001, 011, 010, 110.
                    for (int i = 1; i < states.size(); i++) {
                        code = invertBit(code, firstBit(i));
                        ((State)states.elementAt(i)).setStateCode(code);
                    }
                }
                break;
            case ENCODING_ONE_HOT:
                // Each state flips a different single bit of the same base code c: state 0 the
                // rightmost, state i the (i+1)th from the right.
                String c = FlipFlop.toBinary(0, states.size());
                for (int i = 0; i < states.size(); i++) {
                    String code = invertBit(c, i + 1);
                    ((State)states.elementAt(i)).setStateCode(code);
                }
                break;
            default:
                break;
        }
    }

    /**Recupera a lista de estados da máquina
    @return vetor com os estados
    */
    public Vector getStates() {
        return states;
    }

    /**Retorna o número de entradas
    @return número de entradas
    */
    public int getInputSize() {
        return inputSize;
    }

    /*Retorna a saida da máquina*/
    public String getOutput() {
        // Moore bits come first, then Mealy bits.
        return (mooreoutput + mealyoutput);
    }

    public String getMealyOutput() {
        return mealyoutput;
    }

    public String getMooreOutput() {
        return mooreoutput;
    }

    public String getSynthesis(int lang) {
        DescriptionLang l = new DescriptionLang(this);
        l.setLanguage(lang);
        return l.generate();
    }

    public String getSynthesis() {
        return getSynthesis(Language);
    }

    public void setLanguage(int language) {
        Language = language;
    }

    public int getLanguage() {
        return Language;
    }

    /**Retorna o número de saídas do tipo Moore
    @return número de saídas do tipo Moore
    */
    public int getMooreOutputSize() {
        return mooreOutputSize;
    }

    /**Retorna o número de saídas do tipo Mealy
    @return número de saídas do tipo Mealy
    */
    public int getMealyOutputSize() {
        return mealyOutputSize;
    }

    /**Atribui o número de saídas
    @param mooreSize número de saídas do tipo Moore
    @param mealySize número de saídas do tipo Mealy
    */
    public void setOutputSize(int mooreSize, int mealySize) {
        // States and the current outputs are resized before the new widths are stored.
        for (int i = 0; i < states.size(); i++) {
            ((State)states.elementAt(i)).setOutputSize(mooreSize, mealySize);
        }
        mealyoutput = BitMask.fill(mealyoutput, mealySize, BitMask.ZERO_BIT);
        mooreoutput = BitMask.fill(mooreoutput, mooreSize, BitMask.ZERO_BIT);

        mooreOutputSize = (byte) mooreSize;
        mealyOutputSize = (byte) mealySize;
    }

    /**Atribui o número de entradas
    @param inSize número de entradas
    */
    public void setInputSize(int inSize) {
        for (int i = 0; i < states.size(); i++) {
            ((State)states.elementAt(i)).setInputSize(inSize);
        }
        inputSize = (byte) inSize;
    }

    /**Adiciona um estado à máquina
    @param s estado a ser adicionado
    */
    public void addState(State s) {
        // A new state takes the machine's current output widths; its input width is not adjusted
        // here.
        s.setOutputSize(mooreOutputSize, mealyOutputSize);
        states.add(s);
    }

    /**Atribui um valor binário para a próxima entrada da máquina
    @param inp string com o binário
    */
    public void setInput(String inp) {
        input = inp;
    }

    public State getCurrentState() {
        return currentState;
    }

    /**Recupera os caminhos para um determinado estado
    @param s estado desejado para buscar os caminhos*/
    public Vector getPathsTo(State s) {
        Vector vet = new Vector();

        for (int i=0; i < states.size(); i++) {
            State state = (State)states.elementAt(i);
            // Self-loops are skipped, so a path from s to itself is never returned.
            if (state == s) continue;
            Vector paths = state.getPaths();
            for (int j = 0; j < paths.size(); j++) {
                Path p = (Path)paths.elementAt(j);
                if (p.getState() == s) {
                    vet.add(p);
                }
            }
        }
        return vet;
    }

    /**Recupera a quantidade de estados
    @return numero de estados
    */
    public int countStates() {
        return states.size();
    }

    /**Recupera o valor binario completo da combinaçao de numero bits de entrada*/
    public String[] getInputCombination() {
        // Index 0 holds an empty string and combination i sits at index i + 1, so 2 inputs give 5
        // entries; with no inputs the one combination is the empty string.
        String a[] = new String[(int)(Math.pow(2, inputSize) + 1)];
        a[0] = "";
        for (int i = 0; i < Math.pow(2, inputSize); i++) {
            a[i+1] = inputSize == 0 ? "" : FlipFlop.toBinary(i, inputSize);
        }

        return a;
    }

    /**Retorna um determinado estado naquele indice do vetor de estados
    @param index posição do estado no vetor
    @return estado procurado
    */
    public State getState(int index) {
        // Only indexes past the end give null; a negative index throws.
        if (index < states.size()) {
            return (State)states.elementAt(index);
        }
        return null;
    }

    /**Adiciona um MachineListener à maquina de estados
    @param a MachineListener que irá ouvir*/
    public void addMachineListener(MachineListener a) {
        // Only one listener is kept; a new one replaces it, and removal ignores its argument.
        theListener = a;
    }

    public void removeMachineListener(MachineListener a) {
        theListener = null;
    }

    /**Determina o estado inicial
    @param a estado a ser o estado inicial
    */
    public void setInitialState(State a) {
        initialState = a;
    }

    /**Recupera o estado inicial*/
    public State getInitialState() {
        return initialState;
    }

    /**
     * Commands only record a mode and wake the simulator thread; they are not queued, so if
     * another command sets the mode before run resumes, only the latest is handled.
     */
    public synchronized void reset() {
        mode = RESET_MODE;
        notify();
    }

    public synchronized void step() {
        mode = RUN_MODE;
        notify();
    }

    public synchronized void stopSimulator() {
        mode = KILL_MODE;
        notify();
    }

    public void startSimulator()
    {
        (new Thread(this)).start();
    }

    /**
     * Also restarts State's shared name counter, so states created afterwards are named from S0
     * again.
     */
    public void initialize() {
        State.initialize();
        states.removeAllElements();
        mealyoutput = BitMask.fill(mealyoutput, mealyOutputSize, BitMask.ZERO_BIT);
        mooreoutput = BitMask.fill(mooreoutput, mooreOutputSize, BitMask.ZERO_BIT);
        input = "";
        currentState = null;
        initialState = null;
    }

    /**
     * The listener sees the state current before the reset, possibly null. Only the Moore output
     * is reloaded; the Mealy output keeps its last value.
     */
    private void do_reset() {
        if (theListener  != null)
            theListener.beforeReset(currentState);   //in a reset state there is no last input

        currentState = initialState;
        if (initialState != null)
            mooreoutput = initialState.getOutput();
        if (theListener  != null)
            theListener.afterReset();
    }

    /**
     * Needs a non-null current state. The first path in vector order whose masks match the input
     * is taken; with no match the state and outputs stay as they were.
     */
    private void do_step() {
        Vector paths = currentState.getPaths();

        for (int i=0; i < paths.size(); i++) {
            Path p = (Path)paths.elementAt(i);
            if (p.match(input)) {
                // Before beforeTransition the outputs show the source state's Moore output and the
                // taken path's Mealy output.
                mooreoutput = currentState.getOutput();
                mealyoutput = p.getLastOutput();
                if (theListener  != null)
                    theListener.beforeTransition(p);
                currentState = p.getState();

                // After the move the Moore output is the target state's.
                mooreoutput = currentState.getOutput();
                mealyoutput = p.getLastOutput();
                if (theListener  != null)
                    theListener.afterTransition();
                break;
            }
        }
    }

    /**
     * Holds the monitor except inside wait, so commands block while a step or reset runs. An
     * interrupt is swallowed and the current mode is handled again.
     */
    public synchronized void run()
    {
        boolean sair = false;
        while (!sair) {
            try {
                wait();
            } catch (Exception ex) {

            }
            if (mode == RUN_MODE) {
                if (currentState != null) {
                    //running
                    do_step();
                }
            } else if (mode == RESET_MODE) {
                do_reset();
            } else if (mode == KILL_MODE) {
                sair = true;
            }
        }
    }

    public void debug(){
        for (int i = 0; i < states.size(); i++){
            State s = (State)states.elementAt(i);
            Vector paths = s.getPaths();
            System.out.println("   ---  Estado " + s.getName());
            for (int j = 0; j < paths.size(); j++) {
                Path p = (Path)paths.elementAt(j);
                System.out.println("   ========= Caminho para " + p.getState());
                Vector v = p.getMasks();
                for (int k = 0; k < v.size(); k++) {
                    System.out.println("         ======> Mascara " + v.elementAt(k));
                }
            }
        }
    }
}
