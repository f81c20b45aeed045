/*
 * Lays out and draws one graph node as a stacked box of text rows, and draws its outgoing edges to
 * other nodes held in a wModel's nodes array. The caller sizes the node with max_w and passes that
 * width to calc, which counts the visible rows; until calc runs, width and heigth stay 0, and
 * contain, paint_node and paint_lines all use that stored size. mark and mov drag the node with
 * grid snapping, while movY and dist let a layout step test and apply vertical shifts. Rows are
 * counted under the same checks in each method, so text, colour bands and line anchors share one
 * row index.
 */
package ProOF.Client.Model;

import ProOF.Client.Swing.sParam;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedList;

public class wNode {

    public boolean explored() {
        return explored;
    }

    public void setExplored(boolean value) {
        explored = value;
    }

    public wNode(Node node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return node.name;
    }
    /**
     * Dimensione modello (wNode)
     */
    private final int dh = 20;// punto
    private final Node node;
    /**
     * Top-left corner of the box in pixels; setXY snaps it down to multiples of 10.
     */
    private int x, y;
    /**
     * Raw size set by calc; the getters round it up through grid, while contain and painting use
     * the raw values.
     */
    private int width;// punto
    private int heigth;// punto
    /**
     * Visible row counts from the last calc; painting relies on them matching its own row loops.
     */
    private int n_serv = 0;
    private int n_fact = 0;
    private int n_need = 0;

    /**
     * Rounds up to a multiple of 10 by adding 9 before the truncating division: 123 gives 130,
     * while 120 stays 120.
     */
    private int grid(int x) {
        return (x + 9) / 10 * 10;
    }

    public int getWidth() {
        return grid(width);
    }

    public int getHeigth() {
        return grid(heigth);
    }

    /**
     * Truncates each coordinate to a multiple of 10, so 57 becomes 50; for negative values the
     * division rounds toward zero, so -57 becomes -50.
     */
    public void setXY(int x, int y) {
        this.x = 10 * (x / 10);
        this.y = 10 * (y / 10);
    }

    /**
     * Estimates box width as 6 pixels per character of the longest row text, checking the same
     * rows paint_node writes: "[3]alpha" has 8 characters and gives 48. Services with negative ids
     * and disabled targets are skipped, and every need counts.
     */
    public int max_w(boolean compact, wModel ref) {
        int max = String.format("[%d]%s", node.id, node.name).length();
        if (!compact) {
            max = Math.max(max, String.format("%s", node.ref).length());
        }
        for (int s : node.serv_ids) {
            if (s >= 0 && ref.nodes[s].enabled()) {
                max = Math.max(max, String.format("%s", ref.nodes[s]).length());
            }
        }
        for (Factory f : node.facts) {
            if (ref.nodes[f.id].enabled()) {
                max = Math.max(max, String.format("[%c] %s", f.signal, ref.nodes[f.id]).length());
            }
        }
        for (Need n : node.needs) {
            max = Math.max(max, String.format("[%c] %s", n.signal, n.type).length());
        }
        return max * 6;
    }//max_w

    /**
     * Must run after max_w and before drawing or hit testing, since it stores compact and the
     * size. Height gives 20 pixels per row: non-compact with 2 services, 1 factory and 3 needs is
     * 20 * (2 + 2 + 1 + 3) = 160.
     */
    public void calc(boolean compact, wModel ref, int max_w) {
        this.compact = compact;
        n_serv = 0;
        n_fact = 0;
        n_need = 0;
        for (int s : node.serv_ids) {
            if (s >= 0 && ref.nodes[s].enabled()) {
                n_serv++;
            }
        }
        for (Factory f : node.facts) {
            if (ref.nodes[f.id].enabled()) {
                n_fact++;
            }
        }
        n_need = node.needs.length;
        // DIMENSIONI in solo LOGICA (x,y all'origine)
        width = max_w;// punti
        heigth = dh * ((compact ? 1 : 2) + n_serv + n_fact + n_need);// punti
    }//calc

    /**
     * Bounds are inclusive and use the unrounded size, not the 3-pixel frame that paint_node adds.
     */
    public boolean contain(double X, double Y) {
        return X >= x && Y >= y
                && X <= (x + width) && Y <= (y + heigth);
    }//contain
    private Color background;

    public void setBackground(Color background) {
        // Nodes of type 1 ignore the given colour and stay blue; setSelected and setMoved bypass
        // this rule.
        this.background = (node.type == 1 ? Color.blue : background);// inizialmente top blu!
    }

    public void setSelected(Color selected) {
        this.background = selected;
    }

    public void setMoved(Color selected) {
        this.background = selected;
    }
    /**
     * Set by calc; chooses one header row (id and name) or two (adding ref).
     */
    private boolean compact = true;
    private boolean explored = false;
    /**
     * Pointer offset from the box origin, stored by mark and used by mov.
     */
    private double xo, yo;

    /**
     * Call on press, before mov: keeps the snapped pointer minus the origin, so with Grid 10, x 50
     * and X 73, xo becomes 20.
     */
    public void mark(double X, double Y, int Grid) {
        xo = X - (X % Grid) - x;
        yo = Y - (Y % Grid) - y;
    }

    /**
     * Places the origin so the snapped pointer keeps the offset from mark: continuing the example,
     * X 118 snaps to 110 and x becomes 90.
     */
    public void mov(double X, double Y, int Grid) {
        x = (int) ((X - (X % Grid)) - xo);
        y = (int) ((Y - (Y % Grid)) - yo);
    }

    public void movY(int Grid, int factor) {
        y = y + factor * Grid;
    }

    /**
     * Distance between origins as if this node had first been shifted by factor * Grid in y, the
     * same shift movY(Grid, factor) applies, so a shift can be scored before it is made.
     */
    public double dist(wNode no, int factor, int Grid) {
        return Math.sqrt((x - no.x) * (x - no.x)
                + ((y + factor * Grid) - no.y) * ((y + factor * Grid) - no.y));
    }

    /**
     * Draws an outer frame 3 pixels wider on each side, then stacked bands: header (gray for type
     * 2, light gray otherwise), services, factories and needs, each 20 pixels per row from calc's
     * counts. Text baselines sit 15 pixels below each row's top.
     */
    public void paint_node(Graphics2D g2, wModel ref) {
        if (!node.enabled())//se eliminato non disegnare
        {
            return;
        }
        g2.setColor(background);
        g2.fillRect(x - 3, y - 3, width + 6, heigth + 6);
        g2.setColor(Color.BLACK);
        g2.drawRect(x - 3, y - 3, width + 6, heigth + 6);
        int y0 = 0;
        g2.setColor(node.type == 2 ? Color.GRAY : Color.LIGHT_GRAY);
        g2.fillRect(x, y + y0, width, dh * (compact ? 1 : 2));
        g2.setColor(Color.BLACK);
        g2.drawRect(x, y + y0, width, dh * (compact ? 1 : 2));
        y0 += dh * (compact ? 1 : 2);
        g2.setColor(sParam.cVALID);
        g2.fillRect(x, y + y0, width, dh * n_serv);
        g2.setColor(Color.BLACK);
        g2.drawRect(x, y + y0, width, dh * n_serv);
        y0 += dh * n_serv;
        g2.setColor(sParam.cFACTORY);
        g2.fillRect(x, y + y0, width, dh * n_fact);
        g2.setColor(Color.BLACK);
        g2.drawRect(x, y + y0, width, dh * n_fact);
        y0 += dh * n_fact;
        g2.setColor(sParam.cNEED);
        g2.fillRect(x, y + y0, width, dh * n_need);
        g2.setColor(Color.BLACK);
        g2.drawRect(x, y + y0, width, dh * n_need);
        // i counts written rows and advances only for rows actually drawn, so the text matches the
        // bands sized by calc.
        int i = 0;
        // write signs [id]name,ref
        g2.drawString(String.format("[%d]%s", node.id, node.name),
                x + 5, y + 10 + 5 + dh * (i++));
        if (!compact) {
            g2.drawString(String.format("%s", node.ref),
                    x + 5, y + 10 + 5 + dh * (i++));
        }
        // write signs linked services
        for (int s : node.serv_ids) {
            if (s >= 0 && ref.nodes[s].enabled()) {
                g2.drawString(String.format("%s", ref.nodes[s]),
                        x + 5, y + 10 + 5 + dh * (i++));
            }
        }
        // write signs factory states
        for (Factory f : node.facts) {
            if (ref.nodes[f.id].enabled()) {
                g2.drawString(String.format("[%c] %s", f.signal, ref.nodes[f.id]),
                        x + 5, y + 10 + 5 + dh * (i++));
            }
        }
        // write signs needs
        for (Need n : node.needs) {
            g2.drawString(String.format("[%c] %s", n.signal, n.type),
                    x + 5, y + 10 + 5 + dh * (i++));
        }
    }//paint_node

    public int n_serv() {
        return n_serv;
    }

    public int n_fact() {
        return n_fact;
    }

    public int n_need() {
        return n_need;
    }

    /**
     * Adjacent node ids, services first and then factories, in list order, skipping id -1 and
     * disabled targets; needs are not followed. The linked list is copied into an array of exact
     * size.
     */
    public int[] nexts(wModel ref) {// lista vertici adiacenti
        LinkedList<Integer> list = new LinkedList<>();
        for (int i = 0; i < node.serv_ids.length; i++) {// solo nodi validi
            int id = node.serv_ids[i];
            if (id != -1 && ref.nodes[id].enabled()) {
                list.addLast(id);
            }
        }
        for (int i = 0; i < node.facts.length; i++) {// solo nodi validi
            int id = node.facts[i].id;
            if (id != -1 && ref.nodes[id].enabled()) {
                list.addLast(id);
            }
        }
        int[] nexts = new int[list.size()];
        int i = 0;
        for (int id : list) {
            nexts[i++] = id;
        }
        return nexts;
    }
    private Color green = new Color(0, 155, 0);

    public void paint_lines(Graphics2D g2, wModel ref) {
        if (!node.enabled())//se eliminato non disegnare
        {
            return;
        }
        // Each edge leaves 2 pixels right of this box at the middle of its row (y + 10 + 20 * i)
        // and ends 2 pixels left of the target box at its first row, with a 9-pixel dot at the
        // start and a 9-pixel square at the end.
        int off = 7;
        // Row index starts below the header rows so it lines up with paint_node.
        int i = (compact ? 1 : 2);//valid/ref
        //a-verso valid (diretti!)
        g2.setColor(green);
        for (int s : node.serv_ids) {
            if (s >= 0 && ref.nodes[s].enabled()) {
                if (ref.paint_line(0)) {
                    g2.drawLine(x + width + off - 5, y + 10 + dh * i,
                            ref.nodes[s].x - off + 5, ref.nodes[s].y + 10);
                    g2.fillOval(x + width + off - 5 - 4, y + 10 + dh * i - 4, 9, 9);
                    g2.fillRect(ref.nodes[s].x - off + 5 - 4,
                            ref.nodes[s].y + 10 - 4, 9, 9);
                }
                // Advances even when ref.paint_line(0) is false, keeping later rows aligned.
                i++;
            }
        }
        //b-tra driver (diretti!)
        // Both loops count every enabled factory from the first factory row, so each line leaves
        // from the row paint_node wrote it on, in list order.
        int f0 = i;
        for (Factory f : node.facts) {
            if (ref.nodes[f.id].enabled()) {
                // Factories with signal '.' are drawn green in this pass; other signals get red in
                // the next pass.
                if (f.signal == '.' && ref.paint_line(0)) {
                    g2.drawLine(x + width + off - 5, y + 10 + dh * i,
                            ref.nodes[f.id].x - off + 5, ref.nodes[f.id].y + 10);
                    g2.fillOval(x + width + off - 5 - 4, y + 10 + dh * i - 4, 9, 9);
                    g2.fillRect(ref.nodes[f.id].x - off + 5 - 4, ref.nodes[f.id].y + 10 - 4, 9, 9);
                }
                i++;
            }
        }
        //-A2-tra Factory (indiretti!)
        g2.setColor(Color.RED);
        i = f0;
        for (Factory f : node.facts) {
            if (ref.nodes[f.id].enabled()) {
                if (f.signal != '.' && ref.paint_line(1)) {
                    g2.drawLine(x + width + off - 5, y + 10 + dh * i,
                            ref.nodes[f.id].x - off + 5, ref.nodes[f.id].y + 10);
                    g2.fillOval(x + width + off - 5 - 4, y + 10 + dh * i - 4, 9, 9);
                    g2.fillRect(ref.nodes[f.id].x - off + 5 - 4, ref.nodes[f.id].y + 10 - 4, 9, 9);
                }
                i++;
            }
        }
        //-B-necessità
        g2.setColor(Color.BLUE);
        // Need rows follow the factory rows, since the red pass leaves i at the end of them. Each
        // need draws one blue line per enabled service in its serv_ids, and i advances once per
        // need whether or not anything was drawn.
        for (Need n : node.needs) {
            for (int v : n.serv_ids) {
                if (ref.nodes[v].enabled()) {
                    if (ref.paint_line(2)) {
                        g2.drawLine(x + width + off - 5, y + 10 + dh * i,
                                ref.nodes[v].x - off + 5, ref.nodes[v].y + 10);
                        g2.fillOval(x + width + off - 5 - 4, y + 10 + dh * i - 4, 9, 9);
                        g2.fillRect(ref.nodes[v].x - off + 5 - 4,
                                ref.nodes[v].y + 10 - 4, 9, 9);
                    }
                }
            }
            i++;
        }
        g2.setColor(Color.BLACK);
    }//paint_lines

    public boolean enabled() {
        return node.enabled();
    }
}//wnode
