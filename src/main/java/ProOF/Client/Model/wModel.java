/*
 * Lays out a model as boxes in a panel, paints it and lets the user drag the boxes. The
 * constructor wraps each Node in a wNode, adds checkboxes that repaint on change and sizes every
 * box with calc. It then starts a breadth-first walk from every enabled type-1 node, so that place
 * puts each reached node in the column for its distance. The mouse handlers pick a box on press,
 * move it on the grid while dragging and recolour it on release. Each paint re-sizes the boxes,
 * then draws all links before all boxes.
 */
package ProOF.Client.Model;

import ProOF.Client.Swing.sPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import javax.swing.JCheckBox;

/**
 * Model view: a box for each enabled node, placed in columns by distance from the top node, with
 * the links drawn between them. Boxes are dragged on a 10-point grid.
 */
public class wModel extends sPanel {

    private static final int GRID = 10;
    private static final int GAP = 40;
    /**
     * nodes[i] wraps model[i], so lookups such as nodes[id] in place only work when model[i].id ==
     * i.
     */
    public final wNode[] nodes;// index = node id
    private final JCheckBox[] lines = {new JCheckBox("services", true),
        new JCheckBox("factories", true), new JCheckBox("needs", true)};
    private final JCheckBox compact = new JCheckBox("compact", false);
    private wNode selected = null;

    public wModel(Node[] model) {
        super(new FlowLayout(FlowLayout.LEFT), Color.WHITE);
        nodes = new wNode[model.length];
        for (int i = 0; i < model.length; i++) {
            nodes[i] = new wNode(model[i]);
            nodes[i].setBackground(Color.WHITE);
        }
        for (JCheckBox box : lines) {
            box.addActionListener(e -> repaint());
            add(box);
        }
        compact.addActionListener(e -> repaint());
        add(compact);
        // Every box must be sized before place reads its height and width.
        calc();
        LinkedList<wNode> column = new LinkedList<>();
        for (int i = 0; i < model.length; i++) {
            // Every enabled type-1 node goes in the first column and is marked explored, so the
            // walk never places it again.
            if (model[i].type == 1 && model[i].enabled()) {
                nodes[i].setExplored(true);
                column.add(nodes[i]);
            }
        }
        place(column);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (selected != null) {
                    selected.setBackground(Color.WHITE);
                }
                selected = null;
                // Scans from the last index down and stops at the first hit. Of overlapping boxes,
                // the highest index wins, which is the one painted last. A press on empty space
                // leaves nothing selected.
                for (int i = nodes.length - 1; i >= 0 && selected == null; i--) {
                    if (nodes[i].enabled() && nodes[i].contain(e.getX(), e.getY())) {
                        selected = nodes[i];
                        selected.mark(e.getX(), e.getY(), GRID);
                        selected.setMoved(Color.ORANGE);
                    }
                }
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (selected != null) {
                    selected.mov(e.getX(), e.getY(), GRID);
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (selected != null) {
                    selected.setSelected(Color.YELLOW);
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Kind 0: services and '.' factories, 1: other factories, 2: needs.
     */
    public boolean paint_line(int kind) {
        // Reads the checkbox live, so the repaint after a click shows or hides that kind of link.
        // A kind outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return lines[kind].isSelected();
    }

    private void calc() {
        // The compact flag is read once, so every box in one pass is sized the same way.
        boolean c = compact.isSelected();
        for (wNode n : nodes) {
            n.calc(c, this, n.max_w(c, this));
        }
    }

    /**
     * One column for each distance from the top node.
     */
    private void place(LinkedList<wNode> column) {
        // x advances one column at a time. h tracks the lowest bottom edge, so the preferred size
        // covers every column.
        int x = GAP, h = 0;
        while (!column.isEmpty()) {
            LinkedList<wNode> next = new LinkedList<>();
            // Each column starts at y = 2 * GAP = 80, and boxes stack downward with GAP = 40
            // between them.
            int y = 2 * GAP, w = 0;
            for (wNode n : column) {
                n.setXY(x, y);
                y += n.getHeigth() + GAP;
                w = Math.max(w, n.getWidth());
                // A node is marked explored when it is found, not when it is placed. So a node
                // reached twice enters next only once, in the column of its shortest distance.
                for (int id : n.nexts(this)) {
                    if (!nodes[id].explored()) {
                        nodes[id].setExplored(true);
                        next.add(nodes[id]);
                    }
                }
            }
            // Example: a first column at x = 40 whose widest box is 60 wide puts the next column
            // at x = 40 + 60 + 80 = 180.
            x += w + 2 * GAP;
            h = Math.max(h, y);
            column = next;
        }
        setPreferredSize(new Dimension(x, h));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        // Boxes are re-sized on every paint, so toggling compact takes effect with the next
        // repaint.
        calc();
        // All links are drawn in a first pass and all boxes in a second, so boxes are painted over
        // the lines.
        for (wNode n : nodes) {
            n.paint_lines(g2, this);
        }
        for (wNode n : nodes) {
            n.paint_node(g2, this);
        }
    }
}//wModel
