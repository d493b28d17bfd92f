/*
 * Stand-in for the SWT GroupLayout's layout style: fixed gaps, so that no look and feel or AWT toolkit starts.
 */
package org.eclipse.swt.layout.grouplayout;

import java.awt.Container;

import javax.swing.JComponent;

public class LayoutStyle extends javax.swing.LayoutStyle
{
	public static final int RELATED = ComponentPlacement.RELATED.ordinal();

	@Override
	public int getPreferredGap(JComponent component1, JComponent component2, ComponentPlacement type, int position, Container parent)
	{
		return type == ComponentPlacement.RELATED ? 6 : 12;
	}

	@Override
	public int getContainerGap(JComponent component, int position, Container parent)
	{
		return 10;
	}
}
