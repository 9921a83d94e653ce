/**
 * Entry point: loads global state, then creates and shows the main window, kept in mainFrame.
 */
public class PulsarBasicFactors {
    public static MainFrame mainFrame = null;

    public static void main(String[] args) {
        Global.load();
        PulsarBasicFactors.mainFrame = new MainFrame();
        PulsarBasicFactors.mainFrame.setVisible(true);
    }
}
