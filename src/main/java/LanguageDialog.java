/*
 * Modal dialog that lets the user pick the interface language from a list and saves the choice.
 * The constructor builds the panels and fills the list with labels in the current language. It
 * sorts those labels with a locale collator and preselects the row whose id matches the active
 * language. OK writes the selected id to Global.languageResource and calls Global.save before
 * hiding, while Cancel only hides. The languages array and the list model share indexes, so row i
 * of the list describes languages[i].
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class LanguageDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JPanel languagePanel = new JPanel();
    private JList languageList = new JList();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton(); 
    /**
     * Filled by useLanguage. Its order after sorting matches the list rows, which is what lets a
     * selected row index map back to a language id.
     */
    private Item[]  languages = new Item[LanguageResource.LANGUAGE_COUNT];    

    public LanguageDialog(Frame frame) {
        super(frame);
        setModal(true);
        setResizable(false);

        setContentPane(mainPanel);
        createMainPanel();
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        // Must run after createMainPanel, because it overwrites rows that createLanguageList adds
        // with set, which needs those rows to exist.
        useLanguage();

        // Searches the sorted array, so the index found is also the list row. If no id matches, no
        // row is selected, and OK then keeps the current language.
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            if (Global.languageResource.getLanguage().equals(languages[i].id)) {
                languageList.setSelectedIndex(i);
                break;
            }
        }

        pack();
        // Centers on the whole screen rather than on the owner frame. pack must come first so that
        // getWidth and getHeight give the final size.
        Dimension screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
                    (int)(screenSize.getHeight() - getHeight()) / 2);
    }

    private void createMainPanel() {
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(languagePanel, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.EAST);

        createLanguagePanel();
        createButtonsPanel();
    }

    private void createLanguagePanel() {
        languagePanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        languagePanel.setLayout(new BorderLayout());
        languagePanel.add(languageList, BorderLayout.CENTER);

        createLanguageList();
    }

    private void createLanguageList() {
        // Fixed preferred size, and the list is not wrapped in a scroll pane.
        languageList.setPreferredSize(new Dimension(100, 120));

        BzBorder border = new BzBorder();
        border.setOuterBevelType(BzBorder.LOWERED);
        border.setInnerBorderWidth(1);
        languageList.setBorder(border);

        DefaultListModel listModel = new DefaultListModel();
        // Adds one empty row per language so useLanguage can fill rows with set(i, ...) instead of
        // add.
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            listModel.addElement("");
        }

        languageList.setModel(listModel);
    }

    private void createButtonsPanel() {
        BzBorder border = new BzBorder();
        border.setOuterBevelType(BzBorder.LOWERED);
        // The bottom inset is larger than the others, and the glue added last keeps the buttons at
        // the top of the panel.
        buttonsPanel.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(8, 8, 40, 8)));

        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
        buttonsPanel.add(okButton);
        buttonsPanel.add(Box.createVerticalStrut(8));
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(Box.createGlue());

        createButton(okButton, 1000);
        createButton(cancelButton, 1001);
    }

    private void createButton(JButton button, int resourceIndex) {
        button.setText(Global.getResourceText(resourceIndex));

        Dimension size = button.getMaximumSize();
        // An unbounded maximum width lets BoxLayout stretch both buttons to the panel's width.
        size.width = Integer.MAX_VALUE;
        button.setMaximumSize(size);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    /**
     * One listener method serves both buttons and dispatches on the event source.
     */
    private void button_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            okButton_actionPerformed(e);
        }
        if (source == cancelButton) {
            cancelButton_actionPerformed(e);
        }
    }

    private void okButton_actionPerformed(ActionEvent e) {
        // If no row is selected this gives -1, and the language is kept.
        int index = languageList.getSelectedIndex();
        if (index >= 0) {
            // languages[index] is the right item because the array and the list rows share order.
            // setLanguage normalizes the id and also updates the resource locale and file name.
            Global.languageResource.setLanguage(languages[index].id);
        }
        // Saves even if the selection is empty or unchanged.
        Global.save();
        setVisible(false);
    }
    
    private void cancelButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void useLanguage() {
        setTitle(Global.getResourceText(1600));
        // Labels come from resource texts in the current language, with a leading space. Sorting
        // uses these texts, not the ids.
        languages[0] = new Item(LanguageResource.ENGLISH, " " + Global.getResourceText(1601));
        languages[1] = new Item(LanguageResource.RUSSIAN, " " + Global.getResourceText(1602));
        // Item.compareTo orders by displayed text. As a result, which array index holds ENGLISH or
        // RUSSIAN can differ depending on the current language's labels.
        Arrays.sort(languages);
        
        DefaultListModel listModel = (DefaultListModel)languageList.getModel();
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            listModel.set(i, languages[i].text);
        }
    }
    
    /**
     * compareTo calls Global.languageResource.getLocale on every comparison, so the collator
     * follows the language active at sort time. The interface is the raw Comparable, so comparing
     * with a non-Item throws ClassCastException.
     */
    private static class Item implements Comparable {
        String id = "";
        String text = "";
        
        public Item() {
        }
        
        public Item(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public int compareTo(Object obj) {
            Collator collator = Collator.getInstance(Global.languageResource.getLocale());
            return collator.compare(text, ((Item)obj).text);
        }
    }
}
