/*
 * Stand-in for the SWT GroupLayout: the JDK's GroupLayout lays out a component for each control, sized by Control.computeSize.
 */
package org.eclipse.swt.layout.grouplayout;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.GroupLayout.Alignment;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class GroupLayout extends Layout
{
	public static final int LEADING = Alignment.LEADING.ordinal();
	public static final int TRAILING = Alignment.TRAILING.ordinal();
	public static final int BASELINE = Alignment.BASELINE.ordinal();
	public static final int DEFAULT_SIZE = javax.swing.GroupLayout.DEFAULT_SIZE;
	public static final int PREFERRED_SIZE = javax.swing.GroupLayout.PREFERRED_SIZE;

	private final Container container = new Container();
	private final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(container);

	public GroupLayout(Composite composite)
	{
		layout.setLayoutStyle(new LayoutStyle());
		container.setLayout(layout);
	}

	public Group createParallelGroup(int alignment)
	{
		return new Group(layout.createParallelGroup(Alignment.values()[alignment]));
	}

	public Group createSequentialGroup()
	{
		return new Group(layout.createSequentialGroup());
	}

	public void setHorizontalGroup(Group group)
	{
		layout.setHorizontalGroup(group.group);
	}

	public void setVerticalGroup(Group group)
	{
		layout.setVerticalGroup(group.group);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		Dimension size = layout.preferredLayoutSize(container);
		return new Point(wHint == SWT.DEFAULT ? size.width : wHint, hHint == SWT.DEFAULT ? size.height : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache)
	{
		Rectangle area = composite.getClientArea();
		container.setSize(area.width, area.height);
		layout.layoutContainer(container);
		Control[] controls = composite.getChildren();
		for (int i = 0; i < controls.length; i++)
		{
			ControlComponent c = (ControlComponent)controls[i].getData(ControlComponent.class.getName());
			if (c != null) controls[i].setBounds(area.x + c.getX(), area.y + c.getY(), c.getWidth(), c.getHeight());
		}
	}

	private static ControlComponent component(Control control)
	{
		ControlComponent component = (ControlComponent)control.getData(ControlComponent.class.getName());
		if (component == null)
		{
			component = new ControlComponent(control);
			control.setData(ControlComponent.class.getName(), component);
		}
		return component;
	}

	public class Group
	{
		final javax.swing.GroupLayout.Group group;

		Group(javax.swing.GroupLayout.Group group)
		{
			this.group = group;
		}

		public Group add(Control control)
		{
			return add(control, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
		}

		public Group add(Control control, int min, int pref, int max)
		{
			group.addComponent(component(control), min, pref, max);
			return this;
		}

		public Group add(Group child)
		{
			group.addGroup(child.group);
			return this;
		}

		public Group add(int min, int pref, int max)
		{
			group.addGap(min, pref, max);
			return this;
		}

		/**
		 * Every group offers this in the stub, and on a parallel group the cast throws
		 * ClassCastException; in SWT's GroupLayout only a sequential group has this method.
		 */
		public Group addContainerGap()
		{
			((javax.swing.GroupLayout.SequentialGroup)group).addContainerGap();
			return this;
		}

		/**
		 * Same cast as addContainerGap: it throws ClassCastException on a parallel group here,
		 * while SWT's GroupLayout offers this method on sequential groups only.
		 */
		public Group addPreferredGap(int type)
		{
			((javax.swing.GroupLayout.SequentialGroup)group).addPreferredGap(ComponentPlacement.values()[type]);
			return this;
		}
	}

	private static class ControlComponent extends JComponent
	{
		final Control control;

		ControlComponent(Control control)
		{
			this.control = control;
		}

		@Override
		public Dimension getPreferredSize()
		{
			Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			return new Dimension(size.x, size.y);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

		@Override
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}
	}
}
