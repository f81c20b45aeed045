package ProOF.Client.Swing;

import java.awt.Color;

/**
 * Colours of the service, factory and need rows.
 */
public class sParam {

    /**
     * Shared fill colours. The model test compares painted pixels against cVALID.
     */
    public static final Color cVALID = new Color(190, 240, 190);
    public static final Color cFACTORY = new Color(250, 200, 200);
    public static final Color cNEED = new Color(200, 210, 250);
}//sParam
