/*
 * Draws thin frames in tints of the component's own background and reports insets that match them,
 * so layouts leave room for the lines. getBorderInsets and paintBorder both work from the same
 * side width, so a setter changes size and drawing together. Because the border is not opaque, the
 * component shows through between the lines.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Border of one-pixel bevels: an outer bevel, then innerBorderWidth pixels of space, then an inner
 * bevel. Bevel types are 0 none, 1 raised and 2 lowered. The left, right and top sides can be
 * turned off; the bottom is always drawn.
 */
class BzBorder implements Border {
	public static final int NONE = 0;
	public static final int RAISED = 1;
	public static final int LOWERED = 2;

	private int outerBevelType = NONE;
	private int innerBevelType = NONE;
	private int innerBorderWidth = 0;
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;
	private boolean topEnabled = true;

	public void setOuterBevelType (int type) {
		outerBevelType = type;
	}

	public void setInnerBevelType (int type) {
		innerBevelType = type;
	}

	public void setInnerBorderWidth (int width) {
		innerBorderWidth = width;
	}

	public void setLeftEnabled (boolean enabled) {
		leftEnabled = enabled;
	}

	public void setRightEnabled (boolean enabled) {
		rightEnabled = enabled;
	}

	public void setTopEnabled (boolean enabled) {
		topEnabled = enabled;
	}

	private int getSideWidth () {
		// For example, a raised outer bevel, width 2 and a lowered inner bevel give 1 + 2 + 1 = 4
		// pixels per side.
		return (outerBevelType != NONE ? 1 : 0) + innerBorderWidth + (innerBevelType != NONE ? 1 : 0);
	}

	public Insets getBorderInsets (Component c) {
		int w = getSideWidth();
		// Insets are given as top, left, bottom, right; a disabled side gets 0, but the bottom
		// always gets the full width.
		return new Insets(topEnabled ? w : 0, leftEnabled ? w : 0, w, rightEnabled ? w : 0);
	}

	public boolean isBorderOpaque () {
		return false;
	}

	public void paintBorder (Component c, Graphics g, int x, int y, int width, int height) {
		Color background = c.getBackground();
		paintBevel(g, outerBevelType, background, x, y, width, height);
		// d skips the outer line and the gap. On a 100x40 area with a lowered outer bevel, width 2
		// and all sides on, d is 3 and the inner bevel covers 94x34 at (3,3); its height always
		// subtracts d because the bottom is always present.
		int d = (outerBevelType != NONE ? 1 : 0) + innerBorderWidth;
		int left = leftEnabled ? d : 0;
		int top = topEnabled ? d : 0;
		int right = rightEnabled ? d : 0;
		paintBevel(g, innerBevelType, background, x + left, y + top, width - left - right, height - top - d);
	}

	private void paintBevel (Graphics g, int type, Color background, int x, int y, int width, int height) {
		// Nothing is drawn when there is no bevel or when the insets have used up the whole area.
		if (type == NONE || width <= 0 || height <= 0) {
			return;
		}
		// Two steps brighter and two darker give visible contrast; raised puts the light colour
		// top-left, and lowered swaps the two colours.
		Color light = background.brighter().brighter();
		Color dark = background.darker().darker();
		Color topLeft = (type == RAISED) ? light : dark;
		Color bottomRight = (type == RAISED) ? dark : light;
		// x2 and y2 are the last pixel inside the area, not one past it.
		int x2 = x + width - 1;
		int y2 = y + height - 1;
		g.setColor(topLeft);
		if (topEnabled) {
			g.drawLine(x, y, x2, y);
		}
		if (leftEnabled) {
			g.drawLine(x, y, x, y2);
		}
		g.setColor(bottomRight);
		g.drawLine(x, y2, x2, y2);
		if (rightEnabled) {
			g.drawLine(x2, y, x2, y2);
		}
	}
}
