package StateMachine;

/**Interface que é implementada por futuras classes que desejarem ouvir os estados da máquina*/
public interface MachineListener {
    /**Método a ser chamado imediatamente antes da mudança de um estado
    @param p caminho entre estados que está sendo tomado*/
    public void beforeTransition(Path p);

    /**Método a ser chamado imediatamente após a mudança de um estado*/
    public void afterTransition();

    /**
     * Receives the state current before the reset, possibly null.
     */
    public void beforeReset(State states);

    /**
     * Called once the current state is the initial state.
     */
    public void afterReset();
}
