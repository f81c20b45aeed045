package ProOF.Client.Model;

/**
 * Link to the node id; signal '.' marks a direct factory.
 */
public class Factory {

    /**
     * Id of the linked node, used as an index into wModel.nodes.
     */
    public final int id;
    public final char signal;

    public Factory(int id, char signal) {
        this.id = id;
        this.signal = signal;
    }
}//Factory
