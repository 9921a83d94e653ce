/*
 * Sizes and places only the first child, at its preferred size and centred inside the parent's
 * insets; any further children keep whatever bounds they already had. Preferred and minimum size
 * are that child's preferred size plus the insets, or just the insets when there is no child.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Shows the container's first component centred at its preferred size.
 */
class BzCenterLayout implements LayoutManager {

  /**
   * Constraint names are ignored, because layout picks the child by index.
   */
  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    Dimension size = new Dimension(0, 0);
    if (parent.getComponentCount() > 0) size = parent.getComponent(0).getPreferredSize();
    return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    if (parent.getComponentCount() == 0) return;
    Component comp = parent.getComponent(0);
    Insets insets = parent.getInsets();
    Dimension size = comp.getPreferredSize();
    int width = parent.getWidth() - insets.left - insets.right;
    int height = parent.getHeight() - insets.top - insets.bottom;
    // When the space is smaller than the child, the offset turns negative and the child is cut
    // evenly on both sides: a width of 100 and a child of 140 give x = insets.left - 20.
    comp.setBounds(insets.left + (width - size.width) / 2, insets.top + (height - size.height) / 2, size.width, size.height);
  }
}
