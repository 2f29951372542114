package StateMachine;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**Classe que define a ligação entre 2 estados da máquina de estados
*/
public class Path extends Component {

    /**Estado que o path aponta*/
    protected State goalState = null;

    private String _output = "";
    private Vector _v;
    private boolean colision;

    protected Hashtable masks = new Hashtable();

    /**Construtor da classe
    @param s estado que o path aponta
    */
    public Path(State s) {
        // Starts with no masks, so getMasks returns null until a mask is added or a size is set.
        super();
        goalState = s;
    }

    protected Path() {
        // Starts with one empty mask mapped to an empty output and no target state.
        addMask(new BitMask(), "");
    }

    public String getLastOutput() {
        return _output;
    }

    public boolean addMask(BitMask b, String output) {
        boolean m = false;
        // An equal mask is replaced and true returned. The default full-width mask is then
        // dropped, so a default put back by removeMask never stays beside b.
        if (removeMask(b)) {
            m = true;
        }
        masks.remove(new BitMask(b.getMask().length()));
        masks.put(b, output);
        adjustMask();
        return m;
    }

    /**
     * Rebuilds the display list as "mask/output", or just the mask when the output is empty, in
     * Hashtable order rather than insertion order.
     */
    private void adjustMask() {
        Enumeration enumeration = masks.keys();
        _v = new Vector();
        while (enumeration.hasMoreElements()) {
            BitMask b = (BitMask)enumeration.nextElement();
            String mask = b.getMask();
            String o = (String) masks.get(b);
            mask += (o.equals("") ? "" : ("/" + o));

            _v.add(mask);
        }
    }

    /**Recupera o vetor com as máscaras*/
    public Vector getMasks() {
        return _v;
    }

    /**Recupera a quantidade de masks*/
    public int MaskCount() {
        return _v.size();
    }

    /**Recupera uma determinada mascara
    @param mask número da mascara desejada
    */
    public String getMask(int mask) {
        return ((String)_v.elementAt(mask));
    }

    /**Remove uma máscara de entrada
    @param mask máscara a ser removida
    @return caso a máscara exista
    */
    public boolean removeMask(BitMask mask) {
        if (masks.containsKey(mask)) {
            String o = (String) masks.get(mask);
            masks.remove(mask);
            // Removing the last mask puts back a default mask of the same width, so a removal
            // never leaves the path without masks.
            if (!masks.elements().hasMoreElements()) {
                //put default mask
                masks.put(new BitMask(mask.getMask().length()), (o.length() == 0 ? "" : FlipFlop.toBinary(0, o.length())));
            }
            adjustMask();
            return true;
        }
        return false;
    }

    /**Atribui o estado de saída
    @param a estado
    */
    public void setState(State a) {
        goalState = a;
    }

    /**Recupera o estado
    @return estado
    */
    public State getState() {
        return goalState;
    }

    /**Testa se um numero binario &eacute; compativel com o path. Se sim, seta
    sua saida para o numero que deve ser exibido pela maquina e retorna verdadeiro
    @param in numero a ser comparado
    */
    public boolean match(String in) {
        // The first matching mask in table order sets the output; later matches only set the
        // collision flag. With no match the previous output is kept.
        Enumeration enumeration = masks.keys();
        boolean equal = false;
        colision = false;
        while (enumeration.hasMoreElements()) {
            BitMask b = (BitMask)enumeration.nextElement();
            if (b.match(in)) {
                if (equal) {
                    colision = true;
                } else {
                    _output = (String) masks.get(b);
                    equal = true;
                }

            }
        }

        return equal;
    }

    public boolean hasColision() {
        return colision;
    }

    public void setOutputSize(int size) {
        Enumeration enumeration = masks.keys();

        while (enumeration.hasMoreElements()) {
            BitMask b = (BitMask)enumeration.nextElement();
            String a = (String)masks.get(b);
            a = BitMask.fill(a, size, BitMask.ZERO_BIT);
            masks.put(b, a);
        }
        adjustMask();
    }

    public void setInputSize(int size) {
        Enumeration enumeration = masks.keys();
        while (enumeration.hasMoreElements()) {
            BitMask b = (BitMask)enumeration.nextElement();
            Object a = masks.get(b);
            // Each key is taken out before setSize changes it and put back after, so it is never
            // resized while stored in the table.
            masks.remove(b);
            b.setSize(size);
            masks.put(b, a);
        }
        adjustMask();
    }
}
