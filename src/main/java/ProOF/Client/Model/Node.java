package ProOF.Client.Model;

/**
 * One node of a model: its services (node ids, -1 for an empty link), factories and needs.
 */
public class Node {

    public final int id;
    public final String name;
    public final String ref;
    public final short type;// 1 = top
    /**
     * A -1 entry is an empty link; any other entry indexes wModel.nodes.
     */
    public final int[] serv_ids;
    public final Factory[] facts;
    public final Need[] needs;
    private final boolean enabled;

    /**
     * The arrays are stored as passed, not copied, so callers must not change them afterwards.
     */
    public Node(int id, String name, String ref, short type, int[] serv_ids, Factory[] facts, Need[] needs, boolean enabled) {
        this.id = id;
        this.name = name;
        this.ref = ref;
        this.type = type;
        this.serv_ids = serv_ids;
        this.facts = facts;
        this.needs = needs;
        this.enabled = enabled;
    }

    /**
     * False for a node deleted from the model.
     */
    public boolean enabled() {
        return enabled;
    }
}//Node
