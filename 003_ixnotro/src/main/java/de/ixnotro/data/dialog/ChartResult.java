/*
 * Shows pie charts of answer counts as an HTML page in a text pane. refresh builds the HTML: with
 * only X variables it draws one chart per variable, and with Y variables as well it draws, for
 * each X variable, one chart per category of the first Y variable. Each chart is put into the
 * images map under the same name that is written as its img src. The pane's editor kit renders img
 * elements as ChartImageView, built on this object. A popup on an image finds that chart again by
 * its src and saves it as PNG. setInputData and setProperties must be called before refresh, since
 * it reads both fields.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.data.charts.CircularChart;
import de.ixnotro.statistic.StatisticDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.graphics.Imaginable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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

public class ChartResult extends DefaultStatisticResult implements ActionListener, ImageHolder {
	
	private ResultPanel resultpanel;
	private JCheckBox toggleMissing;
	private JTextPane textpane;
	/**
	 * Charts keyed by img src: the variable name for a single chart, or variable, underscore and Y
	 * category for a cross chart. Each refresh adds entries, and getImage reads them.
	 */
	private HashMap<String, Imaginable> images = new HashMap();
	
	private class ResultPanel extends JPanel implements MouseListener, ActionListener {
		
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
							Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
							// img elements get a ChartImageView built on this result and the
							// element; every other tag uses the standard HTML view.
							if (o.equals(HTML.Tag.IMG)) {
								return new ChartImageView(ChartResult.this, elem);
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
		
		/**
		 * The chart the popup was opened on, which "Save image" writes.
		 */
		private Imaginable chart;
		
		public void popup(MouseEvent e) {
			
			// Kept in a field so that actionPerformed saves the chart the menu was opened on; no
			// menu appears when the point is not on a chart.
			chart = chartAt(textpane, ChartResult.this, e.getPoint());
			if (chart == null) return;
			JPopupMenu popupmenu = new JPopupMenu();
			
			JMenuItem save = new JMenuItem("Save image");
			save.addActionListener(this);
			
			popupmenu.add(save);
			popupmenu.show(textpane, e.getX(), e.getY());
		}
		
		/**
		 * The popup trigger is checked on click, press and release because platforms differ in
		 * which mouse event carries it.
		 */
		public void mouseClicked(MouseEvent e) {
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
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			saveImage(this, chart);
		}
		
	}
	
	/**
	 * Accepts any drop. When the drop carries a Variable, its name is added as an X variable and
	 * the page is rebuilt; drops of other flavors change nothing but still report success.
	 */
	private class ChartTransferHandler extends TransferHandler {
		
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}
		
		@Override
		public boolean importData(JComponent comp, Transferable t) {
			
			if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
				try {
					String v = ((Variable) t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
					((StatisticResultDialog) inputData).addVariableX(v);
					refresh();
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
					return false;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return false;
				}
			}
			
			return true;
		}
		
	}
	
	public ChartResult() {
		
		// Created before the ResultPanel, whose constructor puts this box into its toolbar.
		toggleMissing = new JCheckBox("Ignore missing");
		toggleMissing.addActionListener(this);
		
		resultpanel = new ResultPanel();
	}
	
	@Override
	public JComponent getResultPanel() {
		return resultpanel;
	}
	
	public void refresh() {
		
		// With no X variable or no data, the page only asks the user to select a variable.
		if (inputData.getVariablesX().size() == 0 || inputData.getData() == null) {
			
			textpane.setText("<html><head><style>body { font-family:Arial; }</style></head><body>"
							+"<h1>Select variable</h1>"
							+"</body></html>");
			
			repaint();
			
			return;
		}
		
		fetchItems(inputData);
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("<html>");
		buf.append("<head>");
		buf.append("<style>");
		buf.append("body { font-family:Arial; }");
		buf.append("</style>");
		buf.append("</head>");
		buf.append("<body>");
		
		// Only X variables give single charts; any Y variable switches to cross charts. The guard
		// above has already ensured that X is not empty.
		if (inputData.getVariablesX().size() > 0 && inputData.getVariablesY().size() == 0) {
			
			Iterator<String> it = inputData.getVariablesX().iterator();
			
			while (it.hasNext()) {
				univariateTable(buf, it.next());
			}
			
		} else if (inputData.getVariablesX().size() > 0 && inputData.getVariablesY().size() > 0) {
			
			Iterator<String> it = inputData.getVariablesX().iterator();
			
			while (it.hasNext()) {
				bivariateTable(buf, it.next());
			}
			
		}
		
		buf.append("</body>");
		
		textpane.setText(buf.toString());
		
		repaint();
	}
	
	private void univariateTable(StringBuffer buf, String var) {
		
		StatisticDistribution s = StatisticTools.univariateDistribution(inputData.getData(), var);
		
		// Read from the shared properties, which actionPerformed updates from the checkbox.
		boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));
		
		s.getKeys();
		
		FormItem item = items.get(var);
		String ss = var;
		if (item != null) {
			ss = item.getId() +" "+ item.getSubject();
		}
		
		buf.append("<h2>"+ ss +"</h2>");
		
		CircularChart im = new CircularChart();
		im.setAutoScale(true);
		
		int sum = 0;
		
		Iterator<String> it = s.getKeys().iterator();
		while (it.hasNext()) {
			String k = it.next();
			// Keys starting with two underscores are always skipped; missing-value keys are
			// skipped only when ignoremissing is true, since && binds tighter than ||.
			if (k.startsWith("__") || ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			int v = s.get(k);
			String label = k;
			// Only positive counts get a slice and add to n. Example: counts of 3 for "1", 0 for
			// "2" and 5 for "__x" give one slice of size 30 and n = 3.
			if (v > 0) {
				FormItem fi = items.get(var);
				if (fi instanceof CloseAnswerItem) {
					label = ((CloseAnswerItem) fi).getValueLabel(k);
				}
				// The slice size is the count times ten, while n stays the plain count.
				im.addValue(label, v * 10f);
				sum += v;
			}
		}
		
		int width = 400;
		
		// The img src is the variable name, the same key under which the chart is put into images
		// below; the chart is drawn 400 pixels square.
		buf.append(
				"<p>n = "+ sum +"</p><br>"
				+"<img src=\""+ var +"\" width=\""+ width +"\" height=\""+ width +"\" >"
		);
		
		images.put(var, im);
		
		buf.append("<hr>");
	}
	
	private void bivariateTable(StringBuffer buf, String var) {
		
		String v1 = var;
		// Only the first Y variable is crossed with each X variable.
		String v2 = inputData.getVariablesY().get(0);
		
		StatisticDistribution s = StatisticTools.bivariateDistribution(inputData.getData(), v1, v2);
		
		boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));
		
		// keys2 supplies the columns, labelled through the Y variable's item, and keys1 supplies
		// the slices, labelled through the X variable's item.
		Vector<String> keys2 = s.getKeys("ddd");
		Vector<String> keys1 = s.getKeys();
		
		String s1 = var;
		String s2 = v2;
		
		FormItem item1 = items.get(s1);
		if (item1 != null) {
			s1 = item1.getId() +" "+ item1.getSubject();
		}
		
		FormItem item2 = items.get(s2);
		if (item2 != null) {
			s2 = item2.getId() +" "+ item2.getSubject();
		}
		
		buf.append("<h2>"+ s1 +" cross "+ s2 +"</h2>");
		buf.append("<table width=\"100%\" border=\"0\">");
		
		buf.append("<tr>");
		Iterator<String> it2 = keys2.iterator();
		while (it2.hasNext()) {
			String k = it2.next();
			String label = k;
			FormItem fi = items.get(v2);
			if (fi instanceof CloseAnswerItem) {
				label = ((CloseAnswerItem) fi).getValueLabel(k);
			}
			// Both loops over keys2 skip the same missing keys, so the header cells stay aligned
			// with the chart cells below them.
			if (ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			buf.append("<td align=\"center\">"
					  +"<b>"+ label +"</b>"
					  +"</td>");
		}
		buf.append("</tr>");
		
		buf.append("<tr>");
		Iterator<String> it21 = keys2.iterator();
		while (it21.hasNext()) {
			
			String k = it21.next();
			
			if (ignoreMissing && Data.isMissing(k)) {
				continue;
			}
			
			CircularChart im = new CircularChart();
			im.setAutoScale(true);
			
			int n = 0;
			
			Iterator<String> it1 = keys1.iterator();
			while (it1.hasNext()) {
				
				String j = it1.next();
				String labelj = j;
				FormItem fi = items.get(v1);
				if (fi instanceof CloseAnswerItem) {
					labelj = ((CloseAnswerItem) fi).getValueLabel(j);
				}
				if (ignoreMissing && Data.isMissing(j)) {
					continue;
				}
				
				int v = s.get(j, k);
				
				// Cells where get returns -9 are left out of the chart and of n; unlike the single
				// chart, zero counts are still added.
				if (v != -9) {
					im.addValue(labelj, v * 10f);
					n += v;
				}
			}
			
			buf.append("<td align=\"center\">");
			
			buf.append("n = "+ n +"<br>");
			
			int width = 200;
			
			// The key joins the X variable and the Y category, for example q1 and 2 give "q1_2",
			// so each cell's chart gets its own entry in images.
			String key = var +"_"+ k;
			
			buf.append("<img src=\""+ key +"\" width=\""+ width +"\" height=\""+ width +"\" >");
			
			images.put(key, im);
			
			buf.append("</td>");
		}
		buf.append("</tr>");

		buf.append("</table>");
		buf.append("<hr>");
	}
	
	public void setProperties(Properties props) {
		super.setProperties(props);
		// Syncs the box from the new properties; setSelected fires no ActionEvent, so this does
		// not trigger refresh.
		toggleMissing.setSelected(Boolean.parseBoolean(properties.getProperty("ignoremissing", "false")));
	}
	
	public void actionPerformed(ActionEvent e) {
		
		boolean ignoreMissing = toggleMissing.isSelected();
		
		// Stored in the properties so that univariateTable and bivariateTable read the same
		// choice, and the choice stays with the properties object passed to setProperties.
		properties.setProperty("ignoremissing", Boolean.toString(ignoreMissing));
		
		refresh();
	}
	
	public Imaginable getImage(String name) {
		// Returns null for any name that no refresh has put in.
		return images.get(name);
	}
	
	/**
	 * The chart whose img is at the point of the pane, or null. A point on an image's right half
	 * maps to the position after it.
	 */
	static Imaginable chartAt(JTextPane pane, ImageHolder holder, Point p) {
		int pos = pane.viewToModel2D(p);
		// Checks pos and then pos - 1, so a point on either half of an image resolves to it;
		// Math.max keeps the index from going below 0. The first character element with a SRC
		// attribute decides.
		for (int i = pos; i >= Math.max(0, pos - 1); i--) {
			Object src = pane.getStyledDocument().getCharacterElement(i).getAttributes().getAttribute(HTML.Attribute.SRC);
			if (src != null) return holder.getImage(src.toString());
		}
		return null;
	}
	
	/**
	 * Asks for a PNG file and writes the chart into it.
	 */
	static void saveImage(Component parent, Imaginable chart) {
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("png", "PNG-Image");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			try {
				// The chosen folder is saved as the default before writing, so the next dialog
				// opens there even if the write fails.
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				ImageIO.write(chart.getImage(), "png", chooser.getSelectedFile());
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(parent, "The image could not be saved: " + ex.getMessage(),
						"Save image", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
}
