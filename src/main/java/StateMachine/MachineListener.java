package StateMachine;

/**Interface que √© implementada por futuras classes que desejarem ouvir os estados da m√°quina*/
public interface MachineListener {
    /**M√©todo a ser chamado imediatamente antes da mudan√ßa de um estado
    @param p caminho entre estados que est√° sendo tomado*/
    public void beforeTransition(Path p);

    /**M√©todo a ser chamado imediatamente ap√≥s a mudan√ßa de um estado*/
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
