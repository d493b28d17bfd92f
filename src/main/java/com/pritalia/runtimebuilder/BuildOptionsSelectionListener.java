/*
 * Shows the status label and sets its text to one of two table entries, chosen by whether the
 * options composite validates. It then lays the composite out again so the label's new text is
 * sized and drawn. The static initializer fills the table once, before any listener is created.
 */
package com.pritalia.runtimebuilder;

import com.pritalia.j2db.runtime.J2DBRuntimeClient;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class BuildOptionsSelectionListener extends SelectionAdapter
{
	final BuildOptionsComposite options;
	private final Label statusLabel;

	BuildOptionsSelectionListener(BuildOptionsComposite options, Label statusLabel)
	{
		this.options = options;
		this.statusLabel = statusLabel;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		statusLabel.setVisible(true);
		if (options.validate())
		{
			statusLabel.setText(strings[0]);
			if (J2DBRuntimeClient.toggleFlag)
			{
				statusLabel.setText(strings[1]);
			}
		}
		else
		{
			statusLabel.setText(strings[1]);
		}
		// Runs after the text change so that the label's size is computed from the text just set.
		options.layout();
	}

	private static final String[] strings;
	static
	{
		// decodes the string table, one entry per pass
		String[] strs = new String[2];
		String stringAt = ""; //$NON-NLS-1$
		int i = -1;
		// The loop runs twice. It starts at i = -1, so the first pass takes the default branch and
		// fills index 0. That branch sets i to 0, so the second pass fills index 1 and leaves the
		// loop.
		decode : while (true)
		{
			int stringId = i;
			char[] chars = stringAt.toCharArray();
			int x = 0;
			while (x < chars.length)
			{
				int mask;
				switch (x % 5)
				{
					case 0 :
						mask = 5;
						break;
					case 1 :
						mask = 14;
						break;
					case 2 :
						mask = 68;
						break;
					case 3 :
						mask = 38;
						break;
					default :
						mask = 102;
						break;
				}
				chars[x] = (char)(chars[x] ^ mask);
				x++;
			}

			String tmp = new String(chars).intern();
			switch (stringId)
			{
				case 0 :
					strs[1] = tmp;
					break decode;
				default :
					strs[0] = tmp;
					stringAt = ""; i = 0; break; //$NON-NLS-1$
			}
		}
		strings = strs;
	}
}
