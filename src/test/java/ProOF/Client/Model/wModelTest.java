/*
 * Tests wModel on the six-node model from the example, rebuilt before each test. The helpers click
 * a checkbox by its text, paint the view at its preferred size into an RGB image, and send mouse
 * events straight to the view. The tests check box sizes and row counts, which links nexts
 * follows, grid-snapped dragging, and pixel colours of rows and lines with checkboxes on and off.
 */
package ProOF.Client.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ProOF.Client.Swing.sParam;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JCheckBox;
import org.junit.Before;
import org.junit.Test;

/**
 * The model of examples/ModelView.java.
 */
public class wModelTest {

    private wModel view;

    @Before
    public void build() {
        view = new wModel(new Node[]{
            new Node(0, "problem", "Problem", (short) 1, new int[]{1, -1, 2},
                    new Factory[]{new Factory(3, '.'), new Factory(4, '*'), new Factory(5, '*')},
                    new Need[]{new Need('1', "Random", new int[]{2})}, true),
            new Node(1, "solver", "Solver", (short) 2, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(2, "codec", "Codec", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(3, "init", "Init", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(4, "move", "Move", (short) 0, new int[]{2}, new Factory[]{}, new Need[]{}, true),
            new Node(5, "deleted", "Deleted", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, false)});
    }

    private void click(String box) {
        for (Component c : view.getComponents()) {
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().equals(box)) {
                ((JCheckBox) c).doClick();
            }
        }
    }

    private BufferedImage paint() {
        view.setSize(view.getPreferredSize());
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    private void mouse(int id, int x, int y) {
        // dispatchEvent runs the view's own mouse listeners with no window shown. Each event is a
        // single BUTTON1 click.
        view.dispatchEvent(new MouseEvent(view, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void calcCountsEnabledRowsOnly() {
        wNode top = view.nodes[0];
        // Node 0 lists services 1, -1 and 2; the -1 is not counted, which gives 2. Of its three
        // factories, the one to disabled node 5 is dropped, which also gives 2.
        assertEquals(2, top.n_serv());
        assertEquals(2, top.n_fact());
        assertEquals(1, top.n_need());
        assertEquals(60, top.getWidth());
        assertEquals(140, top.getHeigth());
    }

    @Test
    public void nextsSkipsEmptyAndDisabledLinks() {
        // Services 1 and 2 come first, then factories 3 and 4. The -1 and disabled node 5 are left
        // out.
        assertArrayEquals(new int[]{1, 2, 3, 4}, view.nodes[0].nexts(view));
    }

    @Test
    public void pressAndDragMoveABoxOnTheGrid() {
        // Node 0 is the first box placed, at (40, 80), so (45, 85) lies inside it.
        assertTrue(view.nodes[0].contain(45, 85));
        mouse(MouseEvent.MOUSE_PRESSED, 55, 95);
        // The drag is 123 across and 108 down from the press. The box's left edge ends at 160, not
        // at 40 + 123 = 163, because moves land on the 10-point grid.
        mouse(MouseEvent.MOUSE_DRAGGED, 178, 203);
        mouse(MouseEvent.MOUSE_RELEASED, 178, 203);
        assertTrue(view.nodes[0].contain(160, 190));
        assertFalse(view.nodes[0].contain(159, 190));
        // After the move, the box no longer covers its starting point.
        assertFalse(view.nodes[0].contain(45, 85));
    }

    @Test
    public void paintFillsServiceRowsAndHidesUntickedLinks() {
        BufferedImage image = paint();
        assertEquals(sParam.cVALID.getRGB(), image.getRGB(97, 122));
        // This pixel lies on a service link. Once 'services' is unticked, it no longer has that
        // colour.
        assertEquals(0xff009b00, image.getRGB(105, 130));
        click("services");
        assertNotEquals(0xff009b00, paint().getRGB(105, 130));
        // Compact applies on the next paint, because paintComponent calls calc. The top box then
        // shrinks from 140 to 120 high.
        click("compact");
        paint();
        assertEquals(120, view.nodes[0].getHeigth());
    }

    @Test
    public void theRefRowWidensTheBoxAndFactoryLinesLeaveFromTheirOwnRows() {
        view = new wModel(new Node[]{
            new Node(0, "top", "AVeryLongReferenceName", (short) 1, new int[]{},
                    new Factory[]{new Factory(1, '*'), new Factory(2, '.')}, new Need[]{}, true),
            new Node(1, "a", "A", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true),
            new Node(2, "b", "B", (short) 0, new int[]{}, new Factory[]{}, new Need[]{}, true)});
        // The long ref alone makes the top box 140 wide, against 60 in the six-node model.
        assertEquals(140, view.nodes[0].getWidth());
        BufferedImage image = paint();
        // At x = 177, the '*' factory line is red at y = 130, and the '.' factory line has the
        // service colour at y = 150. Each line leaves from its own row.
        assertEquals(0xffff0000, image.getRGB(177, 130));
        assertEquals(0xff009b00, image.getRGB(177, 150));
    }
}//wModelTest
