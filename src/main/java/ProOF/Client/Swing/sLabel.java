/*
 * A JLabel built from its text; it adds nothing else.
 */
package ProOF.Client.Swing;

import javax.swing.JLabel;

public class sLabel extends JLabel {

    public sLabel(String text) {
        super(text);
    }
}//sLabel
