/*
 * Holds one need of a node: a signal char, a type name and an array of node ids (serv_ids).
 */
package ProOF.Client.Model;

public class Need {

    public final char signal;
    public final String type;
    public final int[] serv_ids;

    public Need(char signal, String type, int[] serv_ids) {
        this.signal = signal;
        this.type = type;
        this.serv_ids = serv_ids;
    }
}//Need
