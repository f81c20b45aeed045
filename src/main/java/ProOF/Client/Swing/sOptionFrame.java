package ProOF.Client.Swing;

import javax.swing.JOptionPane;

public class sOptionFrame {

    /**
     * Shows the title, the source class and the exception's message; the stack trace goes to the
     * console.
     */
    public static void showMessageDialog(String title, Class source, Throwable ex) {
        ex.printStackTrace();
        // A null parent gives the dialog no owner window. The modal call blocks until the user
        // closes it.
        JOptionPane.showMessageDialog(null, String.format("%s\n%s", source.getName(), ex.getMessage()),
                title, JOptionPane.ERROR_MESSAGE);
    }
}//sOptionFrame
