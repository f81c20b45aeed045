/*
 * Builds a six-node model and shows it in a scrollable wModel window. Node 0 is the only type-1
 * node, and node 5 is disabled, so the link from node 0 to node 5 is not followed.
 */
import ProOF.Client.Model.Factory;
import ProOF.Client.Model.Need;
import ProOF.Client.Model.Node;
import ProOF.Client.Model.wModel;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows a small model in the model view. After the build:
 * java -cp target/classes examples/ModelView.java
 */
public class ModelView {

    public static void main(String[] args) {
        // The array index must equal each node's id, because wModel looks boxes up by id. Node 0's
        // services hold -1 for an empty link, and its need lists node 2.
        Node[] model = {
            new Node(0, "problem", "Problem", (short) 1, new int[]{1, -1, 2},
                    new Factory[]{new Factory(3, '.'), new Factory(4, '*'), new Factory(5, '*')},
                    new Need[]{new Need('1', "Random", new int[]{2})}, true),
            new Node(1, "solver", "Solver", (short) 2, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(2, "codec", "Codec", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(3, "init", "Init", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(4, "move", "Move", (short) 0, new int[]{2}, new Factory[]{}, new Need[]{}, true),
            new Node(5, "deleted", "Deleted", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, false)};
        // The frame is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Model view");
            frame.add(new JScrollPane(new wModel(model)));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // The frame size is fixed here. The view's own preferred size only sets the scroll
            // range inside the JScrollPane.
            frame.setSize(700, 450);
            frame.setVisible(true);
        });
    }
}//ModelView
