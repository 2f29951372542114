package StateMachine;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**Classe que define um estado da máquina de estados.
Estes devem ser conectados por caminhos (Path) previamente criados
*/
public class State extends Component {
    /**
     * Shared by all states; Machine.initialize resets it to 0, restarting names at S0.
     */
    private static int number = 0;

    private Vector paths = new Vector();
    private String _output = "";
    private String stateCode;
    private String name;
    private boolean colision = false;

    /**Construtor da classe
    */
    public State() {
        name = newName();
    }

    /**
     * This constructor assigns no name and does not advance the counter; the mask string becomes
     * the output.
     */
    public State(BitMask b) {
        super();
        _output = b.getMask();
    }

    /**
     * Each call consumes a number, giving S0, S1 and so on.
     */
    public synchronized String newName() {
        return "S" + number++;
    }

    protected static int getSerialNumber() {
        return number;
    }

    protected static synchronized void setSerialNumber(int serial) {
        number = serial;
    }

    protected static void initialize() {
        number = 0;
    }
    /**Retorna o numero do estado
    @return numero do estado*/
    public String getName() {
        return name;
    }

    /**Atribui o numero do estado
    @param s novo nome do estado
    */
    public void setName(String s) {
        name = s;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String n) {
        stateCode = n;
    }

    /**Atribui o padrão de saída do estado
    @param out padrão de saída
    */
    public void setOutput(String out) {
        _output = out;
    }

    /**
     * Compares every mask of every path with each later one, within and across paths, so each pair
     * is tested once.
     */
    public boolean hasColision() {
        Vector v = new Vector();
        for (int j = 0; j < paths.size(); j++) {
            Enumeration enumeration = ((Path)paths.elementAt(j)).masks.keys();
            while (enumeration.hasMoreElements()) {
                v.add(enumeration.nextElement());
            }
        }
        for (int i = 0; i < v.size(); i++) {
            BitMask b = (BitMask)v.elementAt(i);
            for (int n = i + 1; n < v.size(); n++) {
                if (b.hasColision((BitMask)v.elementAt(n))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums each mask's own count, with no removal of overlaps between masks.
     */
    public int countValidInput() {
        int val = 0;
        for (int j = 0; j < paths.size(); j++) {
            Enumeration enumeration = ((Path)paths.elementAt(j)).masks.keys();
            while (enumeration.hasMoreElements()) {
                val += ((BitMask)enumeration.nextElement()).countValidInput();
            }
        }
        return val;
    }
    /**Recupera o padrão de saída do estado
    @return padrão de saída
    */
    public String getOutput() {
        return _output;
    }

    /**Cria um caminho entre o estado e "s"
    @param s estado de saída do caminho
    */
    public Path addPath(State s) {
        Path p = new Path(s);
        paths.add(p);
        return p;
    }

    /**
     * Target states are compared by reference.
     */
    public boolean hasPathTo(State s) {
        for (int i=0; i < paths.size(); i++) {
            Path p = (Path)paths.elementAt(i);

            if (p.getState() == s) {
                return true;
            }
        }
        return false;
    }

    /**Adiciona um caminho já crido
    @param p caminho
    */
    public void addPath(Path p) {
        paths.add(p);
    }

    /**Recupera os caminhos para outros estados

    @return vetor com os caminhos
    */
    public Vector getPaths() {
        return paths;
    }

    /**Remove um caminho
    @param p caminho a ser removido
    */
    public void removePath(Path p) {
        if (paths.contains(p)) {
            paths.remove(p);
        }
    }

    /**
     * The Moore width resizes this state's output; the Mealy width goes to its paths.
     */
    public void setOutputSize(int mooreSize, int mealySize) {
        _output = BitMask.fill(_output, mooreSize, BitMask.ZERO_BIT);

        for (int i = 0; i < paths.size(); i++) {
            ((Path)paths.elementAt(i)).setOutputSize(mealySize);
        }
    }

    public void setInputSize(int size) {
        for (int i = 0; i < paths.size(); i++) {
            ((Path)paths.elementAt(i)).setInputSize(size);
        }
    }

    /*Procura entre as mascaras do state um inteiro binario que seja compativel com "in".
    @param in número a ser procurado
    @return Path correspondente caso exista, caso não, null
    */
    public Path match(String in) {
        // Returns the first matching path in vector order, or null. A second matching path, or a
        // collision inside a matching path, sets the flag read by lastMatchColision.
        boolean first = true;
        Path p1 = null;
        colision = false;
        for (int i=0; i < paths.size(); i++) {
            Path p = (Path)paths.elementAt(i);
            if (p.match(in)) {
                if (first) {
                    p1 = p;
                    first = false;
                } else {
                    colision = true;
                }
                colision = colision || p.hasColision();
            }
        }
        return p1;
    }

    public boolean lastMatchColision() {
        return colision;
    }
}
