/*
 * Builds frequency tables as HTML from the dialog's input data and shows them in a read-only text
 * pane with a toolbar. refresh picks the layout: with only X variables it writes one univariate
 * table per X variable, and with Y variables it crosses each X variable with the first Y variable.
 * The four checkboxes write their states into the shared properties and rebuild the tables, and
 * setProperties sets the checkboxes back from those properties. The pane accepts a dropped
 * Variable, which is added to the dialog and triggers a rebuild. It copies the selected text as a
 * plain string, and Save writes the pane's HTML to a file.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.Data;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.statistic.StatisticDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.CommonFileSelector;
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

public class TableResult extends DefaultStatisticResult implements StatisticResult, ActionListener {

    /**
     * Assigned inside the TablePanel constructor rather than here, so it stays null until the
     * panel has been built at the end of the outer constructor.
     */
    private JTextPane textpane;
    private TablePanel panel;
    /**
     * Each of the four checkboxes mirrors one property key: ignoremissing, showpercent,
     * sortlexical and relative.
     */
    private JCheckBox toggleMissing = new JCheckBox("Ignore missing");
    private JCheckBox togglePercent;
    private JCheckBox sortlexical;
    private JCheckBox relative;

    /**
     * Every checkbox must exist before the panel is built, because the TablePanel constructor adds
     * all four to its toolbar.
     */
    public TableResult() {

        toggleMissing.addActionListener(this);

        this.togglePercent = new JCheckBox("Show percent");
        togglePercent.addActionListener(this);

        sortlexical = new JCheckBox("Sort lexical");
        sortlexical.addActionListener(this);

        relative = new JCheckBox("Relative to column");
        relative.addActionListener(this);

        panel = new TablePanel();

    }

    /**
     * As an inner class it creates and writes the outer textpane, which refresh and the transfer
     * handler then share.
     */
    public class TablePanel extends JPanel {

        public TablePanel() {

            super(new BorderLayout());

            textpane = new JTextPane();
            textpane.setDragEnabled(true);
            textpane.setEditable(false);
            // With the HTML content type, the markup strings passed to setText are parsed and
            // rendered instead of shown as plain text.
            textpane.setContentType("text/html; charset=UTF-8");
            textpane.setText("<html><body><h1>Select variable</h1></body></html>");
            // The custom handler replaces the pane's default one for both dropping onto the pane
            // and copying from it.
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

                    CommonFileSelector chooser = new CommonFileSelector();
                    chooser.addExtension("html", "HTML-File");
                    // Starts in the client-wide last used directory. After approval, the parent of
                    // the chosen file is stored back there before the write, so a failed write
                    // still moves it.
                    chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));

                    int res = chooser.showSaveDialog(TablePanel.this);
                    // Only APPROVE_OPTION writes the file. Any other result writes nothing.
                    if (res == JFileChooser.APPROVE_OPTION) {
                        try {
                            File f = chooser.getSelectedFile();
                            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();

                            FileWriter fw = new FileWriter(f);
                            try {
                                // Writes the pane's current HTML document, which is whatever the
                                // last refresh or placeholder set.
                                fw.write(textpane.getText());
                            } finally {
                                fw.close();
                            }
                        } catch (Exception ex) {
                            // Every exception, including an I/O failure, is printed and then shown
                            // to the user in an error dialog instead of propagating.
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(TablePanel.this, "Could not save file: " + ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });

            tb.add(savebutton);

            add(tb, BorderLayout.SOUTH);

        }

    }

    private class TableTransferHandler extends TransferHandler {

        /**
         * Accepts every flavor, so the drop is always offered. The actual filtering on the
         * Variable flavor happens in importData.
         */
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            return true;
        }

        public boolean importData(JComponent comp, Transferable t) {

            // Only a dropped Variable changes anything: its name is added to the dialog's input
            // and the tables are rebuilt. Other flavors are ignored and reported as not imported.
            if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
                try {

                    // The dropped object must be a Variable. Only its name is used.
                    String v = ((Variable) t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();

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

        /**
         * Create a Transferable to use as the source for a data transfer.
         *
         * @param c The component holding the data to be transfered. This
         * argument is provided to enable sharing of TransferHandlers by
         * multiple components.
         * @return The representation of the data to be transfered.
         *
         */
        @Override
        public Transferable createTransferable(JComponent c) {
           // Carries only the selected text. JTextComponent returns null when nothing is selected,
           // so the transferable then holds null.
           return new TableTransferable(textpane.getSelectedText());
        }

        /**
         * Export the given data to the clipboard. The data will be copied in
         * the clipboard, even if it was moved to the clipboard.
         *
         * @param comp The component contributing to the data to be transfered
         * @param clip The clipboard
         * @param action The requested operation.
         */
        @Override
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            // The requested action is ignored, so a cut behaves like a copy. The null owner means
            // no lost-ownership callback is made.
            clip.setContents(createTransferable(textpane), null);
        }
        
    }

    /**
     * Offers only the string flavor, but getTransferData returns the stored string for whichever
     * flavor is asked for without checking it.
     */
    class TableTransferable implements Transferable {

        DataFlavor[] flavors = {DataFlavor.stringFlavor};
        String string;

        public TableTransferable(String s) {
            string = s;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            return string;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            if (flavor.equals(DataFlavor.stringFlavor)) {
                return true;
            }
            return false;
        }

    }

    public JComponent getResultPanel() {
        return panel;
    }

    /**
     * Rebuilds the whole document from the current input and properties. Every checkbox change and
     * every accepted drop calls it.
     */
    public void refresh() {

        // With no X variable or no data, only the placeholder is shown, and fetchItems and the
        // table builders are not reached.
        if (inputData.getVariablesX().size() == 0 || inputData.getData() == null) {
            textpane.setText("<html><head><style>body { font-family:Arial; }</style></head><body><h1>Select variable</h1></body></html>");
            repaint();
            return;
        }

        // Fetches the items before the tables are built, because both builders look up headings
        // and value labels in items by variable name.
        fetchItems(inputData);

        StringBuffer buf = new StringBuffer();

        buf.append("<html>");

        buf.append("<head>");
        buf.append("<style>");
        buf.append("body { font-family:Arial; font-size:10pt;}");
        buf.append("</style>");
        buf.append("</head>");

        buf.append("<body>");

        // The X-only branch gives one table per X variable. The other branch gives one cross table
        // per X variable, always against the first Y variable.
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

        // set text!!
        textpane.setText(buf.toString());

        repaint();

    }

    /**
     * Works in two passes over the same keys with the same filter. The first pass totals the
     * counts and the second writes the rows, so percentages are taken from exactly the rows that
     * are shown.
     */
    private void univariateTable(StringBuffer buf, String var) {

        StatisticDistribution s = StatisticTools.univariateDistribution(inputData.getData(), var);

        // The relative flag is read here, but no branch in this method uses it.
        boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));
        boolean showPercent = Boolean.parseBoolean(properties.getProperty("showpercent", "false"));
        boolean relative = Boolean.parseBoolean(properties.getProperty("relative", "false"));

        Vector<String> keys = s.getKeys();

        // sort keys
        boolean isSortLexical = Boolean.parseBoolean(properties.getProperty("sortlexical", "false"));
        // Sorts the key vector in place before both passes, so the sum and the rows follow the
        // same order.
        if (isSortLexical)
            sort(keys);
        
        // The heading is the item's id and subject when an item is known for the variable,
        // otherwise the raw variable name.
        FormItem item = items.get(var);
        String ss = var;
        if (item != null) {
            ss = item.getId() + " " + item.getSubject();
        }

        buf.append("<h2>" + ss + "</h2>");
        buf.append("<table width=\"100%\" border=\"0\">");

        // overall sum
        int sum = 0;
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {

            String k = it.next();

            // Keys starting with "__" are always skipped. Missing-value keys are skipped only when
            // ignoremissing is set.
            if (k.startsWith("__") || ignoreMissing && Data.isMissing(k)) {
                continue;
            }

            int v = s.get(k);
            // A count of -9 is treated as zero in both passes, so it adds nothing to the sum.
            if (v == -9) {
                v = 0;
            }

            sum += v;

        }

        it = keys.iterator();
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
            // Only positive counts produce cells, so a key with a zero count still emits an empty
            // row.
            if (v > 0) {

                // if variable is nominal use label
                FormItem fi = items.get(var);
                if (fi instanceof CloseAnswerItem) {
                    label = ((CloseAnswerItem) fi).getValueLabel(k);
                }
                if (!showPercent) {
                    buf.append("<td>" + label + "</td><td align=\"right\">" + v + "</td>");
                } else {
                    // Divides by the total from the first pass. Since v > 0 is part of that sum,
                    // the sum is never zero here. Example: counts 3 and 1 give a sum of 4 and show
                    // 75% and 25%.
                    buf.append("<td>" + label + "</td><td align=\"right\">" + StringUtil.format(((double) v / (double) sum) * 100f, "##.#") + "%</td>");
                }
            }

            buf.append("</tr>");

        }
        buf.append("<tr><td colspan=\"2\"><hr></td></tr>");
        if (!showPercent) {
            buf.append("<tr><td>Sum</td><td align=\"right\">" + sum + "</td></tr>");
        } else {
            // In percent mode the sum row shows a fixed 100% rather than adding up the rounded
            // values.
            buf.append("<tr><td>Sum</td><td align=\"right\">100%</td></tr>");
        }
        buf.append("</table>");

    }

    /**
     * Builds a cross table with rows from the X variable and columns from the first Y variable. A
     * first pass fills the row, column and overall totals, and a second pass writes the cells and
     * then the sum row.
     */
    @SuppressWarnings("unchecked")
    private void bivariateTable(StringBuffer buf, String var) {

        String v1 = var;
        String v2 = inputData.getVariablesY().get(0);

        StatisticDistribution s = StatisticTools.bivariateDistribution(inputData.getData(), v1, v2);

        boolean ignoreMissing = Boolean.parseBoolean(properties.getProperty("ignoremissing", "false"));
        boolean showPercent = Boolean.parseBoolean(properties.getProperty("showpercent", "false"));
        boolean relative = Boolean.parseBoolean(properties.getProperty("relative", "false"));

        // The column keys come from the distribution's getKeys with the fixed argument shown. The
        // row keys come from the plain getKeys.
        Vector<String> keys2 = s.getKeys("ddd");
        Vector<String> keys1 = s.getKeys();

        // sort keys
        boolean isSortLexical = Boolean.parseBoolean(properties.getProperty("sortlexical", "false"));
        if (isSortLexical) {
            sort(keys2);
            sort(keys1);
        }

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
        buf.append("<table width=\"100%\" border=\"0\">");

        buf.append("<tr>");
        // The corner cell shows the raw variable names, not the item subjects used in the heading.
        buf.append("<td><b>" + v1 + " / " + v2 + "</b></td>");
        Iterator<String> it2 = keys2.iterator();
        while (it2.hasNext()) {

            String k = it2.next();

            FormItem fi;
            String label = k;
            fi = items.get(v2);
            if (fi instanceof CloseAnswerItem) {
                label = ((CloseAnswerItem) fi).getValueLabel(k);
            }

            // The label is looked up before the missing check, but skipped columns are skipped the
            // same way in every later loop, so the header and cells stay aligned.
            if (ignoreMissing && Data.isMissing(k)) {
                continue;
            }

            buf.append("<td align=\"right\"><b>" + label + "</b></td>");

        }
        buf.append("<td align=\"right\"><b>Sum</b></td>");
        buf.append("</tr>");

        // Hold the per-row-value and per-column-value totals of counted cells, keyed by value.
        Hashtable<String, Integer> rowsum = new Hashtable<String, Integer>();
        Hashtable<String, Integer> colsum = new Hashtable<String, Integer>();

        int overall = 0;

        // Every counted row and column starts at zero, so each one has a total even when all of
        // its values are paired with missing values.
        for (String j : keys1) {
            if (!(ignoreMissing && Data.isMissing(j))) {
                rowsum.put(j, 0);
            }
        }
        for (String k : keys2) {
            if (!(ignoreMissing && Data.isMissing(k))) {
                colsum.put(k, 0);
            }
        }

        Iterator<String> it1 = keys1.iterator();
        while (it1.hasNext()) {

            String j = it1.next();

            if (ignoreMissing && Data.isMissing(j)) {
                continue;
            }

            // Column keys here come from the row's own key set. Columns that occur in no counted
            // row keep a total of zero.
            it2 = s.getKeys(j).iterator();
            while (it2.hasNext()) {

                String k = it2.next();

                if (ignoreMissing && Data.isMissing(k)) {
                    continue;
                }

                // A count of -9 counts as zero here and in the cell loop below.
                int v = s.get(j, k);
                if (v == -9) {
                    v = 0;
                }
                overall += v;

                // Covers keys that appear in a row's own key set but were not listed in keys1 or
                // keys2, so the additions below never read a missing total.
                if (!rowsum.containsKey(j)) {
                    rowsum.put(j, 0);
                }
                if (!colsum.containsKey(k)) {
                    colsum.put(k, 0);
                }

                rowsum.put(j, rowsum.get(j) + v);
                colsum.put(k, colsum.get(k) + v);

            }

        }

        // Uses keys2 for the cells, not each row's own key set, so every row has the same columns
        // as the header.
        it1 = keys1.iterator();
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

            buf.append("<tr>");
            buf.append("<td><b>" + labelj + "</b></td>");

            it2 = keys2.iterator();
            while (it2.hasNext()) {
                String k = it2.next();

                if (ignoreMissing && Data.isMissing(k)) {
                    continue;
                }

                int v = s.get(j, k);
                if (v == -9) {
                    v = 0;
                }
                if (!showPercent) {
                    buf.append("<td align=\"right\">" + v + "</td>");
                } else if (showPercent && relative) {
                    // Shows the cell as a percentage of its column total, and a column total of
                    // zero gives 0 instead of a division. Example: v = 1 with a column total of 4
                    // shows 25.0%.
                    buf.append("<td align=\"right\">" + StringUtil.format(colsum.get(k) == 0 ? 0 : ((double) v / (double) colsum.get(k)) * 100f, "##.#") + "%</td>");
                } else {
                    // Shows the cell as a percentage of all counted cells. Example: v = 3 with
                    // overall = 10 shows 30.0%.
                    buf.append("<td align=\"right\">" + StringUtil.format(((double) v / (double) overall * 100f), "##.#") + "%</td>");
                }

            }

            if (!showPercent) {
                buf.append("<td align=\"right\">" + rowsum.get(j) + "</td>");
            } else {
                // The row total is always shown relative to the overall total, even in relative
                // mode.
                buf.append("<td align=\"right\">" + StringUtil.format(((double) rowsum.get(j) / (double) overall * 100f), "##.#") + "%</td>");
            }

            buf.append("</tr>");

        }

        // The span counts every column total plus the label and Sum columns. It includes columns
        // that were added only at the guard above.
        buf.append("<tr><td colspan=\"" + (colsum.size() + 2) + "\"><hr></td></tr>");
        buf.append("<tr>");
        buf.append("<td><b>Sum</b></td>");

        it2 = keys2.iterator();
        while (it2.hasNext()) {

            String k = it2.next();

            if (ignoreMissing && Data.isMissing(k)) {
                continue;
            }

            if (!showPercent) {
                buf.append("<td align=\"right\">" + colsum.get(k) + "</td>");
            } else if (showPercent && relative) {
                // In relative mode each column is divided by its own total, so every column sums
                // to 100%.
                buf.append("<td align=\"right\">" + StringUtil.format(100., "##.#") + "%</td>");
            } else {
                buf.append("<td align=\"right\">" + StringUtil.format(((double) colsum.get(k) / (double) overall * 100f), "##.#") + "%</td>");
            }

        }

        if (!showPercent) {
            buf.append("<td align=\"right\">" + overall + "</td>");
        } else {
            buf.append("<td align=\"right\">100%</td>");
        }

        buf.append("</tr>");

        buf.append("</table>");

    }

    /**
     * Sorts in place by natural String order, which is case-sensitive and character-wise, so "10"
     * sorts before "2".
     */
    private void sort(Vector<String> keys) {
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
    }

    @Override
    public void setProperties(Properties props) {

        super.setProperties(props);
        // JCheckBox.setSelected fires no ActionEvent, so loading properties updates the boxes
        // without calling actionPerformed or refresh.
        toggleMissing.setSelected(Boolean.parseBoolean(properties.getProperty("ignoremissing", "false")));
        togglePercent.setSelected(Boolean.parseBoolean(properties.getProperty("showpercent", "false")));
        sortlexical.setSelected(Boolean.parseBoolean(properties.getProperty("sortlexical", "false")));

        relative.setSelected(Boolean.parseBoolean(properties.getProperty("relative", "false")));
        
    }

    /**
     * A click on any checkbox writes all four states into the properties before rebuilding, so the
     * properties always match every box.
     */
    public void actionPerformed(ActionEvent e) {
        properties.setProperty("ignoremissing", Boolean.toString(toggleMissing.isSelected()));
        properties.setProperty("showpercent", Boolean.toString(togglePercent.isSelected()));
        properties.setProperty("sortlexical", Boolean.toString(sortlexical.isSelected()));
        properties.setProperty("relative", Boolean.toString(relative.isSelected()));
        refresh();
    }

}
