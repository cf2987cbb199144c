/*
 * Shows a Swing panel of horizontal bar charts for the variables selected in a statistic dialog.
 * refresh writes HTML into a read-only JTextPane, one section per X variable. For every bar it
 * stores a SingleHorizontalBarChart in the images map under the same key it writes as an img src.
 * The pane's editor kit hands every img element to a ChartImageView built with this object, which
 * implements ImageHolder through getImage. With no Y variable each section is a frequency list;
 * otherwise each X variable is crossed with the first Y variable as per-row percentage bars. The
 * "Ignore missing" checkbox stores its state in properties and redraws, and a popup menu saves the
 * chart under the pointer.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.data.charts.ColorArray;
import de.ixnotro.data.charts.SingleHorizontalBarChart;
import de.ixnotro.statistic.StatisticDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.graphics.ChartValue;
import de.ixnotro.util.graphics.Imaginable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Result panel showing bar charts
 */
public class BarChartResult
extends DefaultStatisticResult
implements ImageHolder {

	/**
	 * Created in the constructor before ResultPanel, whose constructor puts it on the toolbar.
	 */
	private JCheckBox toggleMissing;
	private ResultPanel resultpanel;
	/**
	 * Assigned by the ResultPanel constructor, not here; refresh and the popup both use it.
	 */
	private JTextPane textpane;

	/**
	 * Charts by img src key, filled during refresh and read by getImage; a key built again in a
	 * later refresh replaces the older chart.
	 */
	private HashMap<String, Imaginable> images = new HashMap<String, Imaginable>();

	/**
	 * Light grey fill behind every bar, "#E6E6E6" in getHTMLColor's notation.
	 */
	private final Color background = new Color(230, 230, 230);


	/**
	 * Main result panel show bar chart and results table.
	 */
	private class ResultPanel extends JPanel implements MouseListener {

		/**
		 * Create display panel
		 */
		public ResultPanel() {
			super(new BorderLayout());

			textpane = new JTextPane();

			textpane.setEditable(false);
			textpane.setDragEnabled(true);
			textpane.setEditorKit(new HTMLEditorKit() {
				@Override
				public ViewFactory getViewFactory() {
					return new HTMLFactory() {
						@Override
						public View create(Element elem) {
							// Only elements tagged IMG get the chart view; all other elements use
							// the standard HTML views.
							Object o = elem.getAttributes().getAttribute(
							StyleConstants.NameAttribute);
							if (o.equals(HTML.Tag.IMG)) {
								return new ChartImageView(BarChartResult.this, elem);
							}
							return super.create(elem);
						}
					};
				}
			});

			add(new JScrollPane(textpane), BorderLayout.CENTER);

			JToolBar tb = new JToolBar();
			tb.setFloatable(false);
			tb.add(toggleMissing);
			add(tb, BorderLayout.SOUTH);
			textpane.addMouseListener(this);
		}

		public void popup(MouseEvent e) {

			// The bar the popup was opened on, which "Save image" writes.
			final Imaginable chart = ChartResult.chartAt(textpane, BarChartResult.this, e.getPoint());
			// chartAt gives null when no chart lies under the pointer, and then no menu opens.
			if (chart == null) return;
			JPopupMenu popupmenu = new JPopupMenu();

			JMenuItem save = new JMenuItem("Save image");
			save.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					ChartResult.saveImage(ResultPanel.this, chart);
				}
			});

			popupmenu.add(save);
			popupmenu.show(textpane, e.getX(), e.getY());

		}

		public void mouseClicked(MouseEvent e) {
			// Which mouse event reports isPopupTrigger depends on the platform, so press, click
			// and release are checked.
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}
	}

	/**
	 * Enables transfer of QtaFi variables to chart panel to use as X axis
	 * variable.
	 */
	private class ChartTransferHandler extends TransferHandler {

		/**
		 * Accepts any offered flavor; importData then acts only on variable transfers.
		 */
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}

		@Override
		public boolean importData(JComponent comp, Transferable transferable) {
			if (transferable.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
				try {
					// The dropped variable's name becomes a new X variable and the panel redraws
					// at once; a failed read of the transfer returns false.
					String v = ((Variable) transferable
					.getTransferData(VariableTransferable.VARIABLE_FLAVOR))
					.getName();
					((StatisticResultDialog) inputData).addVariableX(v);
					refresh();
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Natural String order, so value codes compare character by character, and "10" sorts before
	 * "9".
	 */
	private void sort(Vector<String> keys) {
		Collections.sort(keys,new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
	}

	public BarChartResult() {
		super();
		// This must exist before new ResultPanel() below, which adds it to the toolbar.
		toggleMissing = new JCheckBox("Ignore missing");
		toggleMissing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean ignoreMissing = toggleMissing.isSelected();
				// The choice is kept in properties under "ignoremissing", which both table
				// builders read again on the redraw.
				properties.setProperty("ignoremissing", Boolean.toString(ignoreMissing));
				refresh();
			}
		});

		// This also assigns textpane, so refresh can only run after this line.
		resultpanel = new ResultPanel();
	}

	public JComponent getResultPanel() {
		return resultpanel;
	}

	/**
	 * Render bar charts for every X variable (crossed with the first Y variable if set)
	 */
	public void refresh() {		
		// Without an X variable or loaded data, only a prompt is shown.
		if ((inputData.getVariablesX().size() == 0) || (inputData.getData() == null)) {
			textpane.setText("<html><head><style>body { font-family:Arial; }</style></head><body><h1>Select variable</h1></body></html>");
			repaint();
			return;
		}
		// fetchItems fills items, from which the tables take headings and value labels.
		fetchItems(inputData);
		StringBuffer buf = new StringBuffer();
		buf.append("<html>");
		buf.append("<head>");
		buf.append("<style>");
		buf.append("body { font-family:Arial; }");
		buf.append("</style>");
		buf.append("</head>");
		buf.append("<body>");

		// The else branch crosses each X variable with the first Y variable only; further Y
		// variables are not drawn.
		if ((inputData.getVariablesX().size() > 0) && (inputData.getVariablesY().size() == 0)) {
			Iterator<String> it = inputData.getVariablesX().iterator();
			while (it.hasNext()) {
				String var = it.next();
				univariateTable (buf, var);
			}
		} else if ((inputData.getVariablesX().size() > 0) && (inputData.getVariablesY().size() > 0)) {
			Iterator<String> it = inputData.getVariablesX().iterator();
			while (it.hasNext()) {
				String var = it.next();
				bivariateTable (buf, var);
			}
		}
		buf.append("</body>");		
		textpane.setText( buf.toString() );		
		repaint();
	}

	/**
	 * Show bars in HTML table
	 */
	private void univariateTable(StringBuffer buf, String var) {
		StatisticDistribution s = StatisticTools.univariateDistribution(inputData.getData(), var);
		// ignoremissing and sortlexical are read from properties on every call and default to
		// false.
		boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));
		Vector<String> keys = s.getKeys();
		if (Boolean.parseBoolean(properties.getProperty("sortlexical", "false"))) {
			sort(keys);
		}
		FormItem item = items.get(var);
		String ss = var;
		if (item != null) {
			// The heading is the codebook item's id and subject when the variable is known, and
			// the raw name otherwise.
			ss = item.getId() + " " + item.getSubject();
		}

		buf.append("<h2>" + ss + "</h2>");

		int sum = 0;
		Iterator<String> it = keys.iterator();
		// compute distribution sum
		while (it.hasNext()) {
			String k = it.next();
			// Keys starting with "__" are always left out; missing codes are left out only when
			// ignoreMissing is set, because && binds tighter than ||.
			if (k.startsWith("__") || ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			int v = s.get(k);
			// A count of -9 is taken as zero.
			if (v == -9) {
				v = 0;
			}
			sum += v;
		}
		// n is the total of the rows shown, so with ignoreMissing set the percentages below leave
		// missing answers out.
		buf.append("<p>n = " + sum + "</p><br>");
		buf.append("<table width=\"100%\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">");
		it = keys.iterator();
		// display bar chart (using internal bar chart)
		while (it.hasNext()) {
			String k = it.next();
			if (k.startsWith("__") || ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			buf.append("<tr>");
			int v = s.get(k);
			if (v == -9) {
				v = 0;
			}
			String label = k;
			// A zero-count value still gets a table row, but with no label and no bar.
			if (v > 0) {
				FormItem fi = items.get(var);
				if (fi instanceof CloseAnswerItem) {
					label = ((CloseAnswerItem) fi).getValueLabel(k);
				}
				buf.append("<td align=\"right\">" + label + "</td>");
				SingleHorizontalBarChart im = new SingleHorizontalBarChart();
				im.setPaintBorder(false);
				im.setBackgroundColor(background);
				// The bar length is the value's percentage of n: 30 of 120 gives 25.0.
				im.addValue(new ChartValue(var, (float)((double)v/sum*100), Color.BLUE));
				// The key joins variable and label and serves as both the img src and the images
				// map key, so getImage can return this chart.
				String key = var + "_" + label;
				buf.append("<td align=\"left\"><img src=\"" + key + "\" width=\"100\" height=\"8\"></td>");
				images.put(key, im);
			}
			buf.append("</tr>");
		}
		buf.append("</table>");
		buf.append("<hr>");
	}

	/**
	 * Show stacked bars in HTML table
	 */
	private void bivariateTable(StringBuffer buf, String var) {
		String v1 = var;
		String v2 = inputData.getVariablesY().get(0);
		StatisticDistribution s = StatisticTools.bivariateDistribution(inputData.getData(), v1, v2);
		boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));

		// keys2 gives the legend entries and the bar order within each row; keys1 are the values
		// of the X variable, one row each.
		Vector<String> keys2 = s.getKeys("ddd");
		Vector<String> keys1 = s.getKeys();
		String s1 = var;
		String s2 = v2;
		FormItem item1 = items.get(s1);
		if (item1 != null) {
			s1 = item1.getId() + " " + item1.getSubject();
		}
		FormItem item2 = items.get(s2);
		if (item2 != null) {
			s2 = item2.getId() + " " + item2.getSubject();
		}
		buf.append("<h2>" + s1 + " cross " + s2 + "</h2>");

		// The sums come from one pass over the X values and, for each, the inner keys
		// s.getKeys(j); missing codes on either side are skipped when ignoreMissing is set, and -9
		// counts add zero.
		Hashtable<String, Integer> rowsum = new Hashtable<String, Integer>();
		Hashtable<String, Integer> colsum = new Hashtable<String, Integer>();
		int overall = 0;

		Iterator<String> it1 = keys1.iterator();
		// compute distribution sums
		while (it1.hasNext()) {
			String j = it1.next();
			if (ignoreMissing && Data.isMissing(j)) {
				continue;
			}
			Iterator<String> it2 = s.getKeys(j).iterator();
			while (it2.hasNext()) {
				String k = it2.next();
				if (ignoreMissing && Data.isMissing(k)) {
					continue;
				}
				int v = s.get(j, k);
				if (v == -9) {
					v = 0;
				}
				overall += v;

				if (! rowsum.containsKey(j)) { rowsum.put(j, 0); }
				if (! colsum.containsKey(k)) { colsum.put(k, 0); }
				rowsum.put(j, rowsum.get(j) + v);
				colsum.put(k, colsum.get(k) + v);
			}
		}

		// overall counts every cell included in the sums.
		buf.append("<p>n = " + overall + "</p><br>");
		buf.append( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"0\">" );
		it1 = keys2.iterator();
		int n = 0;
		while (it1.hasNext()) {
			String k = it1.next();
			// The label comes from the Y variable's value labels when its codebook item is a
			// closed-answer item.
			String label = k;
			FormItem fi = items.get(v2);
			if (fi instanceof CloseAnswerItem) {
				label = ((CloseAnswerItem) fi).getValueLabel(k);
			}
			if (ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			// The legend color index n advances only for entries shown, as n1 does in the bar loop
			// below over the same keys, so legend entry n and bar n share ColorArray.getColor(n).
			buf.append("<tr><td align=\"right\">" + label + "</td><td bgcolor=\"" + getHTMLColor(ColorArray.getColor(n))
				+ "\" color=\"" + getHTMLColor(ColorArray.getColor(n)) + "\">@</td></tr>");
			n ++;
		}
		buf.append("</table>");

		buf.append( "<table width=\"100%\" border=\"0\">" );

		// display stacked bars for every subject
		it1 = keys1.iterator();
		while (it1.hasNext()) {
			String j = it1.next();
			String labelj = j;
			FormItem fi = items.get(v1);
			if (fi instanceof CloseAnswerItem) {
				labelj = ((CloseAnswerItem) fi).getValueLabel(j);
			}
			// Rows to which the sum pass added nothing, and missing rows when ignoring them, are
			// left out, so rowsum.get(j) below is always present.
			if (ignoreMissing && Data.isMissing(j) || !rowsum.containsKey(j)) {
				continue;
			}

			buf.append("<tr>");
			buf.append("<td align=\"right\">" + labelj + "</td>");
			buf.append("<td><table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
			Iterator<String> it2 = keys2.iterator();
			int n1 = 0;
			while (it2.hasNext()) {
				String k = it2.next();
				if (ignoreMissing && Data.isMissing(k)) {
					continue;
				}
				int v = s.get(j, k);
				if (v == -9) {
					v = 0;
				}

				// define bar chart for cell
				SingleHorizontalBarChart im = new SingleHorizontalBarChart();
				im.setPaintBorder(false);
				im.setBackgroundColor(background);
				// Each bar is the cell's percentage of its row sum: 10 of a row total of 40 gives
				// 25.0.
				im.addValue(new ChartValue(var, (float)(v/(double)rowsum.get(j)*100), ColorArray.getColor(n1)));
				// The key holds variable, row value and column value, so each cell's chart is
				// stored and found separately.
				String key = var + "_" + j + "_" + k;
				buf.append("<tr><td align=\"left\"><img src=\"" + key + "\" width=\"100\" height=\"6\"></td></tr>");
				images.put(key, im);
				n1 ++;
			}
			buf.append("</table></td>");
			// The row total follows the stacked bars.
			buf.append("<td>n = " + rowsum.get(j) + "</td>");
		}

		buf.append("</table>");
		buf.append("<hr>");
	}

	public static String getHTMLColor(Color c) {
		// Two uppercase hex digits per channel: Color(230, 230, 230) gives "#E6E6E6".
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue() );
	}

	@Override
	public void setProperties(Properties props) {
		super.setProperties(props);
		// Syncs the checkbox with the loaded properties; setSelected fires no ActionEvent, so this
		// does not call refresh.
		toggleMissing.setSelected(Boolean.parseBoolean(properties.getProperty("ignoremissing", "false")));
	}

	public Imaginable getImage(String n) {
		// Returns null for a key that no refresh has stored.
		return images.get(n);
	}

}
