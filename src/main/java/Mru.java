/*
 * Keeps a bounded list of recent entries as menu items and mirrors it into an attached JMenu,
 * above a separator and an item that clears the list. Each add, remove and clear updates the list
 * and, when a menu is attached, the menu as well. setMenu moves all entries from the old menu to
 * the new one. Choosing an entry forwards its event to the listener given to setActionListener.
 * Most changes enable the clear item while entries remain and disable it when none do.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class Mru {
    private JMenu             menu = null;
    private JSeparator        separator = new JSeparator();
    private JMenuItem         clearMenuItem = new JMenuItem();
    /**
     * Holds the JMenuItem objects in menu order. When entries come from addToTop the newest is
     * first, and the menu shows them just before the separator.
     */
    private ArrayList         list = new ArrayList();
    private int               maxCount = 4;
    private ActionListener    actionListener = null;
    
    public Mru() {
        clearMenuItem.setEnabled(false);
        clearMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearMenuItem_actionPerformed(e);
            }
        });
    }

    private void clearMenuItem_actionPerformed(ActionEvent e) {
        clear();
    }

    public int getCount() {
        return list.size();
    }

    public JMenuItem getItem(int index) {
        return (JMenuItem)list.get(index);
    }

    /**
     * Detaches the entries, separator and clear item from the previous menu. It then appends
     * entries, separator and clear item at the end of the new menu, so items already in the new
     * menu stay above them.
     */
    public void setMenu(JMenu menu) {
        JMenu oldMenu = this.menu;
        if (oldMenu != null) {
            oldMenu.remove(clearMenuItem);
            oldMenu.remove(separator);
            for (int i = 0; i < getCount(); i++) {
               oldMenu.remove(getItem(i));
            }
        }
        
        this.menu = menu;
        
        if (menu != null) {
            for (int i = 0; i < getCount(); i++) {
               menu.add(getItem(i));
            }
            menu.add(separator);
            menu.add(clearMenuItem);
            clearMenuItem.setEnabled(getCount() > 0);
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    /**
     * Appends at the bottom of the list. When the list is full the text is dropped, whereas
     * addToTop makes room instead. Index getItemCount() - 2 places the item just above the
     * separator and clear item.
     */
    public void add(String text) {
        if (getCount() >= maxCount) {
            return;
        }

        JMenuItem item = createMenuItem(text);
        list.add(item);

        if (menu != null) {
            menu.add(item, menu.getItemCount() - 2);
            clearMenuItem.setEnabled(true);
        }
    }

    public void addToTop(String text) {
        // Evicts from the bottom until one slot is free. For example, with maxCount 4 and 4
        // entries only index 3 is removed, leaving 3. With maxCount 0 every entry is removed and
        // nothing is added. Repeated texts are not merged.
        for (int i = getCount() - 1; i >= maxCount - 1 && i >= 0; i--) {
            if (menu != null) {
                menu.remove(getItem(i));
            }
            list.remove(i);
        }
        
        if (getCount() < maxCount) {
            JMenuItem item = createMenuItem(text);
            list.add(0, item);
            // Example: a menu holding only 2 old entries, the separator and clear item has 4
            // items. getCount is already 3, so the index is 4 - 3 - 1 = 0.
            if (menu != null) {
                // Above the other entries, which sit right before the separator and clear item.
                menu.add(item, menu.getItemCount() - getCount() - 1);
            }
        }
        
        clearMenuItem.setEnabled(getCount() > 0);
    }

    protected JMenuItem createMenuItem(String text) {
        JMenuItem item = new JMenuItem(text);

        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });

        return item;
    }

    /**
     * Protected so a subclass can handle the choice itself. The event source is the chosen
     * JMenuItem, whose text is the entry.
     */
    protected void menuItem_actionPerformed(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * A bad index throws IndexOutOfBoundsException from getItem before anything changes.
     */
    public void remove(int index) {
        JMenuItem menuItem = getItem(index);
        list.remove(index);
        if (menu != null) {
            menu.remove(menuItem);
            
            if (getCount() == 0) {
                clearMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * An item that is not in the list leaves both the list and the menu unchanged.
     */
    public void remove(JMenuItem menuItem) {
        list.remove(menuItem);
        if (menu != null) {
            menu.remove(menuItem);
        }
        
        clearMenuItem.setEnabled(getCount() > 0);
    }

    public void setEmptyMenuItemText(String text) {
        clearMenuItem.setText(text);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Takes only the entries out of the menu; the separator and clear item stay attached.
     */
    public void clear() {
        if (menu != null) {
            for (int i = getCount() - 1; i >= 0; i--) {
                menu.remove(getItem(i));
            }
        }
        list.clear();
        clearMenuItem.setEnabled(false);
    }

}
