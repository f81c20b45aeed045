/*
 * Wraps JPanel with a background colour set at construction, with or without a layout manager.
 * Config sets the preferred size that a parent layout reads.
 */
package ProOF.Client.Swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import javax.swing.JPanel;

/**
 * Panel with a background colour, sized by Config.
 */
public class sPanel extends JPanel {

    public sPanel(Color background) {
        super();
        setBackground(background);
    }

    public sPanel(LayoutManager layout, Color background) {
        super(layout);
        setBackground(background);
    }

    public void Config(int w, int h) {
        setPreferredSize(new Dimension(w, h));
    }
}//sPanel
