package StateMachine;

import java.util.Date;
import java.util.Vector;

/**
 * Turns the encoded machine into ESPRESSO, VHDL or ABEL text, chosen by lang.
 */
public class DescriptionLang
{
  public static final int LANGUAGE_ESPRESSO = 0;
  public static final int LANGUAGE_VHDL     = 1;
  public static final int LANGUAGE_ABEL     = 2;
  
  private Machine machine;
  private int lang;
  
  public DescriptionLang(Machine m)
  { 
    this.lang = LANGUAGE_ESPRESSO;
    this.machine = m;
  }
  
  public void setLanguage(int lang) { this.lang = lang; }
  public int getLanguage() { return lang; }
  
  /**
   * Comma-separates characters for ABEL sets: "1X0" gives "1,X,0"; empty input gives empty output.
   */
  String split(String s)
  {
    String retval = "";
            
    for(int r=0; r<s.length(); r++)
    {
      if(!retval.equals("")) retval+=",";
      retval+= s.charAt(r);
    }
    
    return retval;
  }

  /**
   * Tests only the fixed positions; the leftmost character is the highest bit of the DOWNTO
   * vector: "1X0" on "Inputs" gives "IF Inputs(2)='1' and Inputs(0)='0' THEN". substring(5) drops
   * the leading " and "; an all-'X' mask gives "", meaning no condition.
   */
  String VHDLcond(String bits, String mask)
  {
    String aux = "";
            
    for(int r=0; r<mask.length(); r++)
    {
      if(mask.charAt(r) != 'X')
        aux+=" and " + bits + "(" + (mask.length()-1-r) + ")='" + mask.charAt(r) + "'";
    }
    
    if(aux.equals("")) return "";
    else return "IF " + aux.substring(5) + " THEN" ;
  }

  /**
   * Returns "" when there are no states. Every state is taken to have the same code length as
   * state 0.
   */
  public String generate()
  {
    StringBuffer retval = new StringBuffer(10*1024);
    boolean gera_mealy;
    boolean gera_moore;
    int inputs_size;
    int output_size;

    if(machine.countStates() == 0) return "";
    
    // With Mealy outputs, every transition mask must read "input/output", since the splits below
    // cut at the '/'.
    gera_mealy = machine.getMealyOutputSize()>0;
    gera_moore = machine.getMooreOutputSize()>0;

    // Antes de gerar a descrição da máquina de estados, é preciso codificar
    // as variaveis
    machine.doEncoding();

    // ==========================================================================    
    // Descobrir o tamanho da palavra de entrada
    // A palavra de entrada sera formada pela entrada da maquina
    // mais a bits de estado
    inputs_size = machine.getInputSize() + machine.getState(0).getStateCode().length();

    // ==========================================================================    
    // A palavra de saida será formada pelos bits de estado
    // (2 x numero de bits de estado caso a maquina seja JK ou RS) 
    // mais saidas de moore
    // mais saidas de mealy
    output_size = machine.getState(0).getStateCode().length();
    // JK and RS need two excitation bits per state bit. With 2 inputs and 3 state bits, .i is 5; a
    // JK machine with those bits, 1 Moore and 2 Mealy outputs gets .o 3*2+1+2 = 9.
    if(machine.getFlipFlopType() == FlipFlop.FLIP_FLOP_JK||
       machine.getFlipFlopType() == FlipFlop.FLIP_FLOP_RS) output_size *= 2;

    // Adicionar as saidas de moore
    output_size += machine.getMooreOutputSize();
    
    // E as saidas de mealy
    output_size += machine.getMealyOutputSize();
    
    switch(lang)
    {
      // ========================================================================
      // Gerar o algoritmo no formato ESPRESSO
      // ========================================================================
      case LANGUAGE_ESPRESSO:
        retval.append("# =================================================\n");
        retval.append("#   UFES - Universidade Federal do Espirito Santo   \n");
        retval.append("#   Descricao do circuito no formato ESPRESSO\n");
        retval.append("#   Arquivo gerado automaticamente por OrangeCAD em\n");
        retval.append("#   " + new Date() + "\n");
        retval.append("# =================================================\n");
        retval.append(".i " + inputs_size + "\n");
        retval.append(".o " + output_size + "\n");
        
        // Usar um objeto da classe de Flip Flop para fazer as operacoes de
        // transicao
        FlipFlop ff = FlipFlop.create(machine.getFlipFlopType());
        
        // Each transition mask becomes one row: current code plus input mask, a space, then
        // excitation, the target's Moore output and the Mealy bits; the widths must add up to .i
        // and .o.
        for(int r=0; r< machine.countStates(); r++)
        {
          // Para cada estado ...
          State s = machine.getState(r);
          
          // Obter os caminhos para o estado ...
          Vector paths = s.getPaths();
          
          // Para cada caminho ...
          for(int n=0; n< paths.size(); n++)
          {
            // Obter a transicao
            Path p = (Path)paths.elementAt(n);
            
            // Dentro de uma transicao é possivel ter mais de uma mascara
            // de entrada. Se esse for o caso, cada uma gerara uma linha
            for(int h = 0; h< p.MaskCount(); h++)
            {
              // Obter a mascara
              String bits = p.getMask(h);
              
              // Obter a mascara de entrada e saida
              String mask_input = gera_mealy?bits.substring(0, bits.indexOf('/')):bits;
              String mask_output = gera_mealy?bits.substring(bits.indexOf('/')+1):"";

              retval.append(s.getStateCode() + mask_input +
                            " " + // Espaco entre entrada e saida
                            
                            // Para as saidas de estado
                            ff.transition(s.getStateCode(), p.getState().getStateCode()) +
                            
                            // Para as saidas de moore
                            p.getState().getOutput() +
                            
                            // E também para as saidas de mealy
                            mask_output +
                            
                            "\n"
                           );
            }
          }
        }

        retval.append(".e");
        // This covers the whole text, so the don't-cares produced by the flip-flop transition
        // become '-' as well.
        return retval.toString().replace('X','-'); // O separador para "don't care" do espresso é -

      // ========================================================================
      // Gerar no formato VHDL
      // ========================================================================
      case LANGUAGE_VHDL:
        retval.append("--==================================================\n");
        retval.append("-- UFES - Universidade Federal do Espirito Santo   \n");
        retval.append("-- Descricao do circuito na linguagem VHDL\n");
        retval.append("-- Arquivo gerado automaticamente por OrangeCAD em\n");
        retval.append("-- " + new Date() + "\n");
        retval.append("--==================================================\n");

        retval.append("\nlibrary ieee;\n" +
                      "use ieee.std_logic_1164.all;\n");

        // ======================================================================
        // Entity
        retval.append("\nentity MACHINE is  \n" +
            "\tport ( RST, CLOCK: in std_logic;\n");
        // Port ranges come straight from the sizes; Moore and Mealy ports are declared only when
        // their sizes are positive.
        retval.append("\t       Inputs: in std_logic_vector (" + (machine.getInputSize()-1) + " DOWNTO 0)");
        if(gera_moore) retval.append(";\n\t       Moore: out std_logic_vector (" + (machine.getMooreOutputSize()-1) + " DOWNTO 0)");
        if(gera_mealy) retval.append(";\n\t       Mealy: out std_logic_vector (" + (machine.getMealyOutputSize()-1) + " DOWNTO 0)");
        retval.append("\n\t      );\nend;");

        // ======================================================================
        // Architecture
        retval.append("\narchitecture BEHAVIOR of MACHINE is\n");

        // Declaracao dos estados
        retval.append("\ttype state_type is (");
        for(int y=0; y< machine.countStates(); y++)
        {
          // State names become VHDL enumeration literals, so they must be valid VHDL identifiers.
          retval.append(machine.getState(y).getName());

          if(y<machine.countStates()-1) retval.append(",");
          else retval.append(");\n");
        }
        
        retval.append("\tsignal CURRENT_STATE, NEXT_STATE: state_type;\n");

        // ======================================================================
        // Bloco logica combinacional
        retval.append("begin\n" +
                  "\tcombin: process (CURRENT_STATE, Inputs)" +
                  "\n\tbegin\n");

        // Comando CASE
        retval.append("\tcase CURRENT_STATE is");
        
        // Escrever as condicoes para cada estado possível
        for(int r=0; r< machine.countStates(); r++)
        {
          // Reset for each state; holds the condition written for the current mask.
          String output = "";
          boolean flag = true;

          // Obter o estado atual
          State s = machine.getState(r);
          
          retval.append("\n\t\twhen " + s.getName() + " =>\n");
          
          // Escrever a saida da Moore
          if(gera_moore) retval.append("\t\t\tMoore <= \"" + s.getOutput() + "\";\n");
          
          // Obter a lista de caminhos possiveis
          Vector paths = s.getPaths();
          
          // Para cada caminho possivel
          boolean _first = true;
          // _first makes the state's first non-empty condition an IF and later ones ELSIF; an
          // all-'X' mask adds no condition line, or ELSE once an IF is open.
          for(int t=0; t< paths.size(); t++)
          {
            // Obter a transicao
            Path p = (Path)paths.elementAt(t);
            
            // Para cada mascara possivel de transicao
            for(int h = 0; h< p.MaskCount(); h++)
            {
              // Obter a mascara
              String bits = p.getMask(h);
              
              // Separar a mascara em entrada e saida
              String mask_input = gera_mealy?bits.substring(0, bits.indexOf('/')):bits;
              String mask_output = gera_mealy?bits.substring(bits.indexOf('/')+1):"";
              
              // Gerar a condicao, valida somente dentro do estado ...
              output = VHDLcond("Inputs", mask_input);

              // Se o output não for vazio ...
              if(!(output.equals("")) )
              {
                // Se e a condição não é a primeira ...
                // Porem tambem não podemos esquecer de verificar se e a primeira
                // a ser escrita no vhdl ou seja, e a primeira condicao
                // A partir da segunda pode-se usar "ELSIF"
                if(!_first) output = "ELS" + output;
                else _first = false;
              }
              else if(!_first) output = "ELSE";

              // A nao ser que este seja o caso, nao e preciso escrever
              if(!output.equals("")) retval.append("\t\t\t" + output + "\n\t");

              // Se estiver sendo gerado as saidas de mealy
              if(gera_mealy) retval.append("\t\t\tMealy <= \"" + mask_output + "\";\n");
              
              // Gerar o codigo comum para todo o estado
              // Se estiver sendo gerada a saida de mealy, colocar mais um tab
              if(!output.equals("") && gera_mealy) retval.append("\t");
              // Written for every mask, under the condition just written when there is one.
              retval.append("\t\t\tNEXT_STATE <= " + p.getState().getName() + ";\n");

            }
          }

          // Escrever o final do "IF" final de cada estado
          if(!_first) retval.append("\t\t\tEND IF;\n");
        }
        
        retval.append("\t\tend case; \n" +
                      "\tend process;\n"
                     );

        // ======================================================================
        // Bloco de logica sequencial (somente a logica de clock, o resto ja foi
        // feito na combinacional
        retval.append("\n" +
                      "\tsync: process (RST, CLOCK)\n" +
                      "\tbegin\n" +
                      "\t\tif RST='1' then\n"
                      );
        
        // Se existe um estado inicial, ativa sempre com RESET em 1
        if(machine.getInitialState()!=null)
          retval.append("\t\t\tCURRENT_STATE <= " + machine.getInitialState().getName() + ";\n");
        else
          retval.append("\t\t\t-- Essa maquina nao possui um estado inicial\n");

        // Logica sequencial
        retval.append("\t\telsif rising_edge(CLOCK) then\n");
        // RST is tested before the clock edge, so reset takes priority over CLOCK.
        retval.append("\t\t\tCURRENT_STATE <= NEXT_STATE;\n");
        retval.append("\t\tend if;\n" +
                      "\tend process;\n" +
                      "end behavior;"
                     );
        
        return retval.toString();
        
      // ========================================================================
      // Gerar no formato ABEL
      // ========================================================================
      case LANGUAGE_ABEL:
        // Pin plan: clock 1, reset 2, then inputs, state registers, Moore and Mealy outputs in
        // that order. With 2 inputs, 3 registers, 1 Moore and 2 Mealy outputs: i on 3..4, Q on
        // 5..7, o on 8, m on 9..10.
        int _inputs = machine.getInputSize();
        int _moore = machine.getMooreOutputSize();
        int _mealy = machine.getMealyOutputSize();
        int _regs = machine.getState(0).getStateCode().length();
        
        retval.append("module OrangeCAD \n\n");
        
        retval.append("\" ==================================================\n");
        retval.append("\"   UFES - Universidade Federal do Espirito Santo   \n");
        retval.append("\"   Descricao do circuito na linguagem ABEL\n");
        retval.append("\"   Arquivo gerado automaticamente por OrangeCAD em\n");
        retval.append("\"   " + new Date() + "\n");
        retval.append("\" ==================================================\n");
        
        retval.append("title 'Machine by OrangeCAD' ;\n\n");
        
        // Declaracao das entradas
        retval.append("\tclock \t\tpin 1;\n" +
                      "\treset \t\tpin 2;\n" +
                      "\ti" + (_inputs - 1) + "..i0\t\tpin " + (3) + ".." +
                      (2+_inputs) + ";\n" +
                      "\tQ" + (_regs-1) + "..Q0\t\tpin " + (3+_inputs) + ".." +
                      (2 + _inputs + _regs) + " istype 'reg';\n"
                      );
        
        if(gera_moore) retval.append("\to" + (_moore-1) + "..o0\t\tpin " + (3+_inputs+_regs) + ".." +
                                     (2+_inputs+_regs+_moore) + " istype 'com';\n");
        
        retval.append("\tInput\t\t= [i" + (_inputs - 1) + "..i0];\n");

        // Declaracao das saidas
        if(gera_mealy)
        {
          // _moore is 0 without Moore outputs, so the Mealy pins then follow the registers
          // directly.
          retval.append("\tm" + (_mealy-1) + "..m0\t\tpin " + (3+_inputs+_regs+_moore) + ".." +
                        (2+_inputs+_regs+_moore+_mealy) + " istype 'com';\n");
          retval.append("\tMealy\t\t= [m" + (_mealy-1) + "..m0];\n");
        }

        if(gera_moore) retval.append("\tMoore\t\t= [o" + (_moore-1) + "..o0];\n");

        retval.append("\tregs\t\t= [Q" + (_regs-1) + "..Q0];\n");

        // Declares X as ABEL's don't-care, so masks containing 'X' can appear in the Input sets.
        retval.append("\tX=.X.; \n");
        
        retval.append("\n\t\" Declaracao de Estados\n");
        for(int i=0; i<machine.countStates(); i++)
        {
          State s = machine.getState(i);
          // State constants are the binary state codes, matching the regs width.
          retval.append("\t" + s.getName() + " = ^b" + s.getStateCode() + ";\n");
        }
        
        retval.append("\nequations\n");
        retval.append("\tregs.clk = clock;\n");
        
        // Equacao para reset
        if(machine.getInitialState()!=null)
          retval.append("\twhen (reset) regs := ^b" + machine.getInitialState().getStateCode() + ";\n");
        else
          retval.append("\t\" Essa maquina nao possui um estado inicial !!!!");
        
        retval.append("\nstate_diagram regs;\n");

        // Declarar todos os estados
        for(int i=0; i<machine.countStates(); i++)
        {
          State s = machine.getState(i);
          
          retval.append("\t State " + s.getName() + ":\n");
          
          // Escrever a saida moore se existir
          if(gera_moore) retval.append("\t    Moore=^b" + s.getOutput() + ";\n");
          
          Vector paths = s.getPaths();
          
          for(int cp=0; cp<paths.size(); cp++)
          {
            Path p = (Path)paths.elementAt(cp);
            
            for(int h=0; h< p.MaskCount(); h++)
            {
              String bits = p.getMask(h);

              // Tratar input/mealy somente se o sistema tiver mealy
              String _input = gera_mealy?bits.substring(0, bits.indexOf('/')):bits;
              String _mealyBits = gera_mealy?bits.substring(bits.indexOf('/')+1):"";
              
              // Only the first mask of the first path opens with IF; all later ones chain as ELSE
              // IF, so the order of paths and masks sets priority.
              String clausula = h<=0 && cp<=0?"\t    ":"\t    ELSE ";
              retval.append(clausula + "IF (Input==[" + split(_input) + "]) THEN " +
                            p.getState().getName());
              
              // Condicao mealy
              if(gera_mealy) retval.append(" WITH Mealy:=^b" + _mealyBits + ";\n");
              else retval.append(";\n");
            }
          }
          
          // Saltar uma linha depois do estado
          retval.append("\n");
        }
        
        retval.append("end");

      return retval.toString();
    }
    
    // Reached only when lang is none of the three LANGUAGE_ constants.
    return "";
  }
}
