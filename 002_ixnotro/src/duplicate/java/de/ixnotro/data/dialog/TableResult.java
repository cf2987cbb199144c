/*
 * Shows frequency tables for the chosen variables as HTML in a Swing pane, together with a toolbar
 * of display options and a save button. Each checkbox click copies all four checkbox states into
 * properties and calls refresh, which rebuilds the whole HTML text. refresh draws one univariate
 * table per X variable when there is no Y variable, and otherwise one cross table of each X
 * variable against the first Y variable. Dropping a variable on the pane adds it to the owning
 * dialog and redraws, while copying exports only the selected plain text.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;
import de.ixnotro.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;

public class TableResult extends DefaultStatisticResult implements
		StatisticResult, ActionListener {
	/**
	 * The single pane holding the generated HTML: refresh replaces its whole text, the save button
	 * writes it out, and copying takes its selection.
	 */
	private JTextPane textpane;
	private TablePanel panel;
	/**
	 * Each of the four checkboxes is mirrored by a boolean string in properties: toggleMissing by
	 * "ignoremissing", togglePercent by "showpercent", sortlexical by "sortlexical" and relative
	 * by "relative".
	 */
	private JCheckBox toggleMissing = new JCheckBox("Ignore missing");
	private JCheckBox togglePercent;
	private JCheckBox sortlexical;
	private JCheckBox relative;

	/**
	 * The checkboxes must exist before the panel is built, because the TablePanel constructor adds
	 * them to its toolbar.
	 */
	public TableResult() {
		toggleMissing.addActionListener(this);

		togglePercent = new JCheckBox("Show percent");
		togglePercent.addActionListener(this);

		sortlexical = new JCheckBox("Sort lexical");
		sortlexical.addActionListener(this);

		relative = new JCheckBox("Relative to column");
		relative.addActionListener(this);

		// Building the panel also creates textpane, since the inner class assigns that outer
		// field.
		panel = new TablePanel();
	}

	/**
	 * A non-static inner class, so it can set the outer textpane and reach the checkbox fields.
	 */
	public class TablePanel extends JPanel {
		public TablePanel() {
			super(new BorderLayout());
			textpane = new JTextPane();
			textpane.setDragEnabled(true);
			textpane.setEditable(false);
			// The HTML content type makes the pane render the markup that refresh builds instead
			// of showing it as text.
			textpane.setContentType("text/html; charset=UTF-8");
			textpane.setText("<html><body><h1>Select variable</h1></body></html>");
			// The custom handler makes a dropped variable extend the dialog and makes copying
			// yield the plain selected text.
			textpane.setTransferHandler(new TableTransferHandler());
			add(new JScrollPane(textpane), BorderLayout.CENTER);
			JToolBar tb = new JToolBar();
			tb.setFloatable(false);
			tb.add(toggleMissing);
			tb.add(togglePercent);
			tb.add(sortlexical);
			tb.add(relative);
			tb.add(Box.createHorizontalGlue());
			JButton savebutton = new JButton("Save");
			savebutton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final CommonFileSelector chooser = new CommonFileSelector();
					chooser.addExtension("html", "HTML-File");
					chooser.setCurrentDirectory(new File(Globals
							.getString("defaultlocalpath")));
					final int res = chooser.showSaveDialog(TablePanel.this);
					if (res == JFileChooser.APPROVE_OPTION) {
						try {
							File f = chooser.getSelectedFile();
							// Stores the chosen folder under "defaultlocalpath" so the next save
							// dialog opens there.
							Globals.set("defaultlocalpath", chooser
									.getSelectedFile().getParentFile()
									.getAbsolutePath());
							// The file receives the pane's document as HTML, and closing in
							// finally releases the writer even when writing fails.
							FileWriter fw = new FileWriter(f);
							try {
								fw.write(textpane.getText());
							} finally {
								fw.close();
							}
						} catch (Exception ex) {
							// Any exception while saving is printed and shown in an error dialog
							// rather than propagated to Swing.
							ex.printStackTrace();
							JOptionPane.showMessageDialog(TablePanel.this,
									"Could not save the table: " + ex.getMessage(),
									"Save", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			tb.add(savebutton);
			add(tb, BorderLayout.SOUTH);
		}
	}

	private class TableTransferHandler extends TransferHandler {
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			// Accepts every flavor. importData returns false when the drop carries no variable.
			return true;
		}

		@Override
		public boolean importData(JComponent comp, Transferable t) {
			// Only a drop that carries a Variable is taken. Its name goes to the owning dialog,
			// which requires inputData to be a StatisticResultDialog, and the table is then
			// rebuilt.
			if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
				try {
					String v = ((Variable) t
							.getTransferData(VariableTransferable.VARIABLE_FLAVOR))
							.getName();
					((StatisticResultDialog) inputData).addVariable(v);
					refresh();
					return true;
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}

		public Transferable createTransferable(JComponent c) {
			// Exports only the selected text as a plain string. When nothing is selected,
			// getSelectedText returns null and the transferable holds null.
			return new TableTransferable(textpane.getSelectedText());
		}

		public void exportToClipboard(JComponent comp, Clipboard clip,
				int action) {
			// Clipboard copies always take textpane's selection, whichever component is passed.
			clip.setContents(createTransferable(textpane), null);
		}
	}

	/**
	 * Offers the string flavor alone, and getTransferData returns the stored text without checking
	 * the requested flavor.
	 */
	class TableTransferable implements Transferable {
		DataFlavor[] flavors = { DataFlavor.stringFlavor };
		String string;

		public TableTransferable(String s) {
			string = s;
		}

		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			return string;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor.equals(DataFlavor.stringFlavor))
				return true;
			return false;
		}
	}

	public JComponent getResultPanel() {
		return panel;
	}

	public void refresh() {
		// With no X variable or no data, the pane shows only the prompt and no table is built.
		if (inputData.getVariablesX().size() == 0 || inputData.getData() == null) {
			textpane.setText("<html><head><style>body { font-family:Arial; }</style></head><body><h1>Select variable</h1></body></html>");
			repaint();
			return;
		}
		// Runs before any table is written, so items can supply titles and value labels.
		fetchItems(inputData);
		StringBuffer buf = new StringBuffer();
		buf.append("<html>");
		buf.append("<head>");
		buf.append("<style>");
		buf.append("body { font-family:Arial; font-size:10pt;}");
		buf.append("</style>");
		buf.append("</head>");
		buf.append("<body>");
		if (inputData.getVariablesX().size() > 0
				&& inputData.getVariablesY().size() == 0) {
			Iterator< String> it = inputData.getVariablesX().iterator();
			while (it.hasNext())
				univariateTable(buf, (String) it.next());
		} else if (inputData.getVariablesX().size() > 0
				&& inputData.getVariablesY().size() > 0) {
			Iterator< String> it = inputData.getVariablesX().iterator();
			while (it.hasNext())
				bivariateTable(buf, (String) it.next());
		}
		buf.append("</body>");
		textpane.setText(buf.toString());
		repaint();
	}

	/**
	 * Takes counts from StatisticTools and walks the keys twice: the first pass totals the counts
	 * of the keys that will be shown, because every percent row needs that total before it is
	 * written. Keys starting with "__" are always skipped, while missing keys are skipped only
	 * when ignoremissing is set.
	 */
	private void univariateTable(StringBuffer buf, String var) {
		IntegerDistribution s = StatisticTools.univariateDistribution(
				inputData.getData(), var);
		final boolean ignoreMissing = Boolean.parseBoolean(properties
				.getProperty("ignoremissing", "false"));
		final boolean showPercent = Boolean.parseBoolean(properties
				.getProperty("showpercent", "false"));
		final boolean rel = Boolean.parseBoolean(properties.getProperty(
				"relative", "false"));
		Vector< String> keys = s.getKeys();
		if (Boolean.parseBoolean(properties
				.getProperty("sortlexical", "false")))
			sort(keys);
		FormItem item = (FormItem) items.get(var);
		// The heading uses the form item's id and subject when items knows the variable, and the
		// raw variable name otherwise.
		String ss = var;
		if (item != null)
			ss = item.getId() + " " + item.getSubject();
		buf.append("<h2>" + ss + "</h2>");
		buf.append("<table width=\"100%\" border=\"0\">");
		int sum = 0;
		Iterator< String> it = keys.iterator();
		while (it.hasNext()) {
			String k = (String) it.next();
			if ((ignoreMissing && Data.isMissing(k)) || k.startsWith("__"))
				continue;
			int v = s.get(k);
			// -9 marks a missing count
			if (v == -9)
				v = 0;
			sum += v;
		}
		Iterator< String> it1 = keys.iterator();
		while (it1.hasNext()) {
			String k = (String) it1.next();
			if ((ignoreMissing && Data.isMissing(k)) || k.startsWith("__"))
				continue;
			buf.append("<tr>");
			int v = s.get(k);
			if (v == -9)
				v = 0;
			String label = k;
			// Only a positive count prints a label and a value, so a key with count zero leaves a
			// row with no cells.
			if (v > 0) {
				FormItem fi = (FormItem) items.get(var);
				if (fi instanceof CloseAnswerItem) {
					label = ((CloseAnswerItem) fi).getValueLabel(k);
				}
				// Percent example: with v = 3 and sum = 12, the value is 3 / 12 * 100 = 25.0
				// before it is formatted with "##.#".
				if (!showPercent)
					buf
							.append("<td>" + label + "</td><td align=\"right\">"
									+ v + "</td>");
				else
					buf.append("<td>"
							+ label
							+ "</td><td align=\"right\">"
							+ StringUtil.format(((double) v / (double) sum)
									* 100.0f, "##.#") + "%</td>");
			}
			buf.append("</tr>");
		}
		buf.append("<tr><td colspan=\"2\"><hr></td></tr>");
		// In percent mode the total row prints a fixed 100% instead of the sum.
		if (!showPercent)
			buf.append("<tr><td>Sum</td><td align=\"right\">" + sum
					+ "</td></tr>");
		else
			buf.append("<tr><td>Sum</td><td align=\"right\">100%</td></tr>");
		buf.append("</table>");
	}

	/**
	 * Rows are the values of var and columns are the values of the first Y variable. keys1 holds
	 * the row keys and keys2 the column keys. The method writes the header row first, then
	 * computes every total, then writes the cells, and finally writes the sum row, because the
	 * percents need the totals.
	 */
	private void bivariateTable(StringBuffer buf, String var) {
		String v1 = var;
		String v2 = (String) inputData.getVariablesY()
				.get(0);
		StatisticDistribution s = StatisticTools.bivariateDistribution(
				inputData.getData(), v1, v2);
		final boolean ignoreMissing = Boolean.parseBoolean(properties
				.getProperty("ignoremissing", "false"));
		final boolean showPercent = Boolean.parseBoolean(properties
				.getProperty("showpercent", "false"));
		final boolean rel = Boolean.parseBoolean(properties.getProperty(
				"relative", "false"));
		Vector< String> keys2 = s.getKeys("ddd");
		Vector< String> keys1 = s.getKeys();
		if (Boolean.parseBoolean(properties
				.getProperty("sortlexical", "false"))) {
			sort(keys2);
			sort(keys1);
		}
		String s1 = var;
		String s2 = v2;

		FormItem item1 = (FormItem) items.get(s1);
		if (item1 != null)
			s1 = item1.getId() + " " + item1.getSubject();
		FormItem item2 = (FormItem) items.get(s2);
		if (item2 != null)
			s2 = item2.getId() + " " + item2.getSubject();
		buf.append("<h2>" + s1 + " cross " + s2 + "</h2>");
		buf.append("<table width=\"100%\" border=\"0\">");
		buf.append("<tr>");
		buf.append("<td><b>" + v1 + " / " + v2 + "</b></td>");

		// Column labels come from the Y variable's form item when it is a CloseAnswerItem, and
		// missing columns are left out when ignoremissing is set.
		Iterator< String> it2 = keys2.iterator();
		while (it2.hasNext()) {
			String k = (String) it2.next();
			String label = k;
			FormItem fi = (FormItem) items.get(v2);
			if (fi instanceof CloseAnswerItem) {
				label = ((CloseAnswerItem) fi).getValueLabel(k);
			}
			if (ignoreMissing && Data.isMissing(k))
				continue;
			buf.append("<td align=\"right\"><b>" + label + "</b></td>");
		}
		buf.append("<td align=\"right\"><b>Sum</b></td>");
		buf.append("</tr>");
		// rowsum and colsum are keyed by value, and overall is the grand total. colsum is seeded
		// with 0 for each shown column, so every column printed later has a total.
		Hashtable<String, Integer> rowsum = new Hashtable<String, Integer>(), colsum = new Hashtable<String, Integer>();
		int overall = 0;
		for (String k : keys2)
			if (!(ignoreMissing && Data.isMissing(k)))
				colsum.put(k, 0);
		Iterator< String> it1 = keys1.iterator();
		while (it1.hasNext()) {
			String j = (String) it1.next();
			if (ignoreMissing && Data.isMissing(j))
				continue;
			rowsum.put(j, 0);
			// The totals walk only the column keys present for row j, while the cells below walk
			// keys2. A column that occurs in no counted row keeps a total of 0.
			Iterator< String> it21 = s.getKeys(j).iterator();
			while (it21.hasNext()) {
				String k = (String) it21.next();
				if (ignoreMissing && Data.isMissing(k))
					continue;
				int v = s.get(j, k);
				if (v == -9)
					v = 0;
				overall += v;
				if (!rowsum.containsKey(j))
					rowsum.put(j, 0);
				if (!colsum.containsKey(k))
					colsum.put(k, 0);
				rowsum.put(j, (int) rowsum.get(j) + v);
				colsum.put(k, colsum.get(k) + v);
			}
		}
		// This second pass writes the cells in one of three modes: raw counts; relative, the share
		// of the column total (v = 2, colsum = 8 gives 25.0, and 0 when the column total is 0); or
		// the share of overall.
		it1 = keys1.iterator();
		while (it1.hasNext()) {
			String j = (String) it1.next();
			String labelj = j;
			FormItem fi = (FormItem) items.get(v1);
			if (fi instanceof CloseAnswerItem) {
				labelj = ((CloseAnswerItem) fi).getValueLabel(j);
			}
			if (ignoreMissing && Data.isMissing(j))
				continue;
			buf.append("<tr>");
			buf.append("<td><b>" + labelj + "</b></td>");
			Iterator< String> it21 = keys2.iterator();
			while (it21.hasNext()) {
				String k = (String) it21.next();
				if (ignoreMissing && Data.isMissing(k))
					continue;
				int v = s.get(j, k);
				if (v == -9)
					v = 0;
				if (!showPercent)
					buf.append("<td align=\"right\">" + v + "</td>");
				else if (showPercent && rel)
					buf.append("<td align=\"right\">"
							+ StringUtil.format(colsum.get(k) > 0 ? ((double) v / (double) colsum
									.get(k))
									* 100.0f : 0.0, "##.#") + "%</td>");
				else
					buf.append("<td align=\"right\">"
							+ StringUtil.format(((double) v / (double) overall)
									* 100.0f, "##.#") + "%</td>");
			}
			// The row total is printed either raw or as a share of overall, for example rowsum = 6
			// and overall = 24 gives 25.0.
			if (!showPercent)
				buf.append("<td align=\"right\">" + rowsum.get(j) + "</td>");
			else
				buf
						.append("<td align=\"right\">"
								+ StringUtil.format(((double) rowsum.get(j) / overall) * 100.0f,
										"##.#") + "%</td>");
			buf.append("</tr>");
		}
		// The rule spans colsum.size() + 2 cells, one for the label, one per column and one for
		// the sum, so three columns give a span of 5.
		buf.append("<tr><td colspan=\"" + (colsum.size() + 2) + "\"><hr></td></tr>");
		buf.append("<tr>");
		buf.append("<td><b>Sum</b></td>");
		Iterator< String> it21 = keys2.iterator();
		while (it21.hasNext()) {
			String k = (String) it21.next();
			if (ignoreMissing && Data.isMissing(k))
				continue;
			// In relative mode each column's shares add up to its own total, so every column's sum
			// cell shows 100.
			if (!showPercent)
				buf.append("<td align=\"right\">" + colsum.get(k) + "</td>");
			else if (showPercent && rel)
				buf.append("<td align=\"right\">"
						+ StringUtil.format(100.0f, "##.#") + "%</td>");
			else
				buf
						.append("<td align=\"right\">"
								+ StringUtil.format(((double) colsum.get(k) / (double) overall) * 100.0f,
										"##.#") + "%</td>");
		}
		if (!showPercent)
			buf.append("<td align=\"right\">" + overall + "</td>");
		else
			buf.append("<td align=\"right\">100%</td>");
		buf.append("</tr>");
		buf.append("</table>");
	}

	/**
	 * Sorts the given vector in place by natural String order, so "10" comes before "9".
	 */
	private void sort(Vector<String> keys) {
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

	/**
	 * The base class stores the properties, which are then read back to set the checkboxes.
	 * setSelected fires no ActionEvent, so this neither rewrites the properties nor refreshes.
	 */
	public void setProperties(Properties props) {
		super.setProperties(props);
		toggleMissing.setSelected(Boolean.parseBoolean(properties.getProperty(
				"ignoremissing", "false")));
		togglePercent.setSelected(Boolean.parseBoolean(properties.getProperty(
				"showpercent", "false")));
		sortlexical.setSelected(Boolean.parseBoolean(properties.getProperty(
				"sortlexical", "false")));
		relative.setSelected(Boolean.parseBoolean(properties.getProperty(
				"relative", "false")));
	}

	/**
	 * Writes all four flags, not only the one that was clicked, and then rebuilds the tables with
	 * the new settings.
	 */
	public void actionPerformed(ActionEvent e) {
		properties.setProperty("ignoremissing", Boolean
				.toString(toggleMissing.isSelected()));
		properties.setProperty("showpercent", Boolean
				.toString(togglePercent.isSelected()));
		properties.setProperty("sortlexical", Boolean
				.toString(sortlexical.isSelected()));
		properties.setProperty("relative", Boolean.toString(relative
				.isSelected()));
		refresh();
	}
}
