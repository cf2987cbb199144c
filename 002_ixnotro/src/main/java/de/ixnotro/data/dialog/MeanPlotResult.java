/*
 * Computes the mean of each selected variable and shows it as an HTML report in a read-only text
 * pane, with a dot diagram under each heading. refresh picks one of two views. With no Y variable
 * it builds a univariate view over all valid rows. Otherwise it builds a bivariate view with one
 * mean per value of the first Y variable. Each view fills an IntegerDistribution through a
 * matching mean overload and turns the means into a Diagram. It stores the Diagram in the images
 * map under the same key it writes as the img src, and the pane's image views fetch it back
 * through getImage. A right-click on a chart offers saving that chart as an image.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.data.Data;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.LabeledData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class MeanPlotResult extends DefaultStatisticResult implements StatisticResult, ActionListener, ImageHolder {

    /**
     * Built once in the constructor and returned by getResultPanel for every caller.
     */
    private ResultPanel resultpanel;
    /**
     * Assigned inside the ResultPanel constructor, so it stays null until the MeanPlotResult
     * constructor has created the panel; refresh replaces its whole HTML text.
     */
    private JTextPane textpane;
    private JCheckBox toggleMissing;
    /**
     * Used by Diagram.draw for scale numbers, row labels and legend text.
     */
    private static final Font FONT = new Font("Arial", Font.PLAIN, 12);

    /**
     * Keyed by the img src text (vars.toString()); a later refresh with the same variables
     * overwrites the entry, while entries under other keys remain.
     */
    private HashMap<String, Imaginable> images = new HashMap<String, Imaginable>();

    /**
     * toggleMissing must exist before ResultPanel is built, because that constructor adds it to
     * the toolbar.
     */
    public MeanPlotResult() {
        toggleMissing = new JCheckBox("Ignore missing");
        toggleMissing.addActionListener(this);
        resultpanel = new ResultPanel();
    }

    /**
     * Puts the scrolling text pane in the centre and a fixed toolbar at the bottom; it listens to
     * mouse events on the pane and to the "Save image" item of its own popup.
     */
    private class ResultPanel extends JPanel implements MouseListener,
            ActionListener {

        ResultPanel() {
            super(new BorderLayout());
            textpane = new JTextPane();
            textpane.setEditable(false);
            textpane.setDragEnabled(true);
            textpane.addMouseListener(this);
            // The view factory checks each element's name attribute; IMG elements get a
            // ChartImageView bound to this MeanPlotResult, which serves Diagrams through getImage,
            // and every other element gets the standard HTML view.
            textpane.setEditorKit(new HTMLEditorKit() {
                @Override
                public ViewFactory getViewFactory() {
                    return new HTMLFactory() {
                        @Override
                        public View create(Element elem) {
                            Object o = elem.getAttributes().getAttribute(
                                    StyleConstants.NameAttribute);
                            if (o.equals(HTML.Tag.IMG)) {
                                return new ChartImageView(MeanPlotResult.this, elem);
                            }
                            return super.create(elem);
                        }};
                }});
            add(new JScrollPane(textpane), BorderLayout.CENTER);
            JToolBar tb = new JToolBar();
            tb.setFloatable(false);
            tb.add(toggleMissing);
            add(tb, BorderLayout.SOUTH);
        }

        /**
         * The chart the popup was opened on, which "Save image" writes.
         */
        private Imaginable chart;

        /**
         * ChartResult.chartAt looks up the chart under the mouse point; a null result means no
         * chart is there and no menu opens. The found chart stays in the field so actionPerformed
         * can save it after the menu item is chosen.
         */
        public void popup(MouseEvent e) {
            chart = ChartResult.chartAt(textpane, MeanPlotResult.this, e.getPoint());
            if (chart == null) {
                return;
            }
            JPopupMenu popupmenu = new JPopupMenu();
            JMenuItem save = new JMenuItem("Save image");
            save.addActionListener(this);
            popupmenu.add(save);

            popupmenu.show(e.getComponent(), e.getX(), e.getY());
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup(e);
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Checked on press, click and release, because platforms differ in which event
            // reports the popup trigger.
            if (e.isPopupTrigger()) {
                popup(e);
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Saves the chart remembered by the most recent popup, with this panel passed to
            // ChartResult.saveImage.
            ChartResult.saveImage(this, chart);
        }
    }

    /**
     * One diagram row: a label plus one value per series, where a series is a break value in the
     * bivariate view or the single mean in the univariate view.
     */
    class LabeledDataGroup implements LabeledData {

        String label = "";

        Vector<Float> values = new Vector<Float>();

        /**
         * Series 0 to 3 take these colours in order; getColor(n) returns black for n of 4 or more.
         */
        final Color[] colors = {Color.ORANGE, Color.RED, Color.BLUE,
            Color.GREEN
        };

        public LabeledDataGroup(String s, Vector<Float> v) {
            values = v;
            label = s;
        }

        public Color getColor() {
            return Color.PINK;
        }

        public Color getColor(int n) {
            if (n < colors.length) {
                return colors[n];
            }
            return Color.BLACK;
        }

        public String getLabel() {
            return label;
        }

        public int getSize() {
            return 0;
        }

        /**
         * Reads the first value, so the group needs at least one value here.
         */
        public float getValue() {
            return values.get(0);
        }

        public Vector<Float> getValues() {
            return values;
        }

        /**
         * An index past the end yields 0 instead of throwing.
         */
        public float getValue(int i) {
            if (i >= values.size()) {
                return 0;
            }
            return values.get(i);
        }

    }

    /**
     * Dot plot with a 400 px label column, a 300 px plot area and a 20 px right margin. Each
     * LabeledDataGroup is drawn as one row, 40 px apart, and lines join a series' points in
     * consecutive rows. Rows are followed by a legend when breaklabels is set.
     */
    class Diagram implements Imaginable {

        final int top_label_width = 80;
        final int margin_right = 20;
        final int plot_width = 300;
        final int plot_height = 50;
        final int left_label_width = 400;

        final int spacing = 40;

        /**
         * min and max start at 1 and 5 and minmax only widens them, so the scale always covers at
         * least 1 to 5 and max - min is never zero.
         */
        float min = 1;

        float max = 5;

        /**
         * Replaced by bivariateTable with the distribution's key list; draw skips the same "__"
         * and "-9" keys as the series loop, so legend entry n and series n share a colour.
         */
        public Vector<String> breaklabels = new Vector<String>();

        private Vector<LabeledDataGroup> labeleddata = new Vector<LabeledDataGroup>();

        public Diagram() {
        }

        /**
         * Always 400 + 300 + 20 = 720 px.
         */
        public int width() {
            return (left_label_width + plot_width + margin_right);
        }

        /**
         * One extra spacing row plus 30 px below the data rows; for 3 rows, 80 + 4 * 40 + 30 = 270
         * px.
         */
        public int height() {
            return (top_label_width + (labeleddata.size() + 1) * spacing + 30);
        }

        public void draw(Graphics2D g, int w, int h) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(0, 0, width(), height());

            g.setFont(FONT);
            g.setColor(Color.black);
            // Left scale line at x = 400, from y = 60 to the bottom, with min written above it at
            // y = 30.
            g.drawLine(left_label_width, 60, left_label_width,
                    height());
            g.drawString(Integer.toString((int) min), left_label_width,
                    30);
            // (max - min) / (max - min) is always 1, so the max line and its label sit at x = 400
            // + 300 = 700.
            g.drawLine((int) (left_label_width + (max - min) / (max - min)
                    * plot_width), 60, (int) (left_label_width + (max
                    - min) / (max - min) * plot_width), height());
            // Both scale labels are cast to int, so a max of 7.5 shows as "7".
            g.drawString(Integer.toString((int) max), (int) (left_label_width
                    + (max - min) / (max - min) * plot_width), 30);

            int c = 0;

            Vector<Integer> lastX = new Vector<Integer>();
            Vector<Integer> lastY = new Vector<Integer>();
            for (LabeledDataGroup labdat : labeleddata) {
                String label = labdat.getLabel();

                g.setColor(Color.black);
                int sw = g.getFontMetrics().stringWidth(label);

                int tx = 10;
                int ty = top_label_width + c * spacing;
                // Labels wider than 390 px are wrapped into lines of at most 390 px, each line
                // moving ty down by ascent, descent and leading. ty is local to the row, so row
                // spacing stays 40 px whatever the line count.
                if (sw > 390) {
                    // too long
                    AttributedString attribString = new AttributedString(label);
                    LineBreakMeasurer lbm = new LineBreakMeasurer(
                            attribString.getIterator(), new FontRenderContext(
                            null, false, false));
                    while (lbm.getPosition() < label.length()) {
                        TextLayout layout = lbm.nextLayout(390.0F);
                        layout.draw(g, tx, ty);
                        ty += layout.getAscent();
                        ty += layout.getDescent();
                        ty += layout.getLeading();
                    }
                } else {
                    g.drawString(label, tx, ty);
                }

                int breaknum = 0;
                for (float val : labdat.values) {
                    // Linear map from value to pixel; with min 1, max 5 and val 3, x = 400 + 2 / 4
                    // * 300 = 550.
                    int x = (int) (left_label_width + (val - min) / (max - min)
                            * plot_width);
                    // Same baseline as the row's label, so each dot lines up with its text.
                    int y = top_label_width + c * spacing;
                    g.setColor(labdat.getColor(breaknum));
                    // Only the first row grows lastX/lastY, one slot per series. Later rows draw
                    // from the previous row's point of the same series, when that point exists.
                    if (c == 0) {
                        lastX.add(-1);
                        lastY.add(-1);
                    }
                    // A NaN value draws nothing and clears the series' previous point, so the next
                    // row's point is not joined across the gap; breaknum still advances to keep
                    // series indices aligned.
                    if (Float.isNaN(val)) {
                        lastX.set(breaknum, -1);
                        breaknum++;
                        continue;
                    }
                    // -1 marks a series with no previous point, so the first drawn point of a
                    // series starts no line.
                    if (lastX.get(breaknum) >= 0) {
                        g.drawLine(lastX.get(breaknum), lastY.get(breaknum), x,
                                y);
                    }
                    g.fillOval(x - 4, y - 4, 8, 8);
                    lastX.set(breaknum, x);
                    lastY.set(breaknum, y);
                    breaknum++;
                }

                c++;
            }

            // Legend below the rows: a 50 x 3 px bar at x = 10 and its text at x = 200, 15 px
            // apart per entry. The colour comes from the first row, since getColor(n) depends only
            // on n.
            if (breaklabels.size() > 0) {
                int n = 0;
                for (String bl : breaklabels) {
                    if (bl.startsWith("__") || bl.equals("-9")) {
                        continue;
                    }
                    g.setColor(labeleddata.firstElement().getColor(n));
                    g.fillRect(10, top_label_width + labeleddata.size()
                            * spacing + n * 15, 50, 3);
                    g.drawString(bl, 200, top_label_width + labeleddata.size()
                            * spacing + n * 15 + 5);
                    n++;
                }
            }

        }

        /**
         * Only widens the range; it never narrows it.
         */
        private void minmax(float d) {
            if (d < min) {
                min = d;
            }
            if (d > max) {
                max = d;
            }
        }

        /**
         * Single-value row, used by the univariate view; the value also widens the scale.
         */
        public void addValue(String lab, float d) {
            minmax(d);
            Vector<Float> v = new Vector<Float>();
            v.add(d);
            labeleddata.add(new LabeledDataGroup(lab, v));
        }

        /**
         * Every value widens the scale before the row is added; the group keeps the passed vector
         * itself.
         */
        public void addValue(String lab, Vector<Float> d) {
            for (float v : d) {
                minmax(v);
            }
            labeleddata.add(new LabeledDataGroup(lab, d));
        }

        /**
         * Removes rows but leaves min and max as widened.
         */
        public void clearValues() {
            labeleddata.clear();
        }

        public void addValue(LabeledData v) {
        }

        /**
         * Renders into a new RGB image of exactly width() by height() and disposes the graphics
         * before returning.
         */
        public BufferedImage getImage() {
            BufferedImage im = new BufferedImage(width(), height(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setBackground(Color.LIGHT_GRAY);
            g.fillRect(0, 0, width(), height());
            draw(g, width(), height());
            g.dispose();

            return im;
        }

    }

    public Component getResultPanel() {
        return resultpanel;
    }

    /**
     * With no X variable or no data, the pane shows a "Select variable" page and returns.
     * Otherwise fetchItems loads the form items that the table builders look up. A non-empty Y
     * list selects the bivariate view, and only its first variable is used.
     */
    public void refresh() {
        if (inputData.getVariablesX().size() == 0
                || inputData.getData() == null) {
            textpane.setText("<html><head><style>body { font-family:Arial; }</style></head><body><h1>Select variable</h1></body></html>");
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

        if (inputData.getVariablesX().size() > 0
                && inputData.getVariablesY().size() == 0) {
            univariateTable(buf, inputData.getVariablesX());
        } else if (inputData.getVariablesX().size() > 0
                && inputData.getVariablesY().size() > 0) {
            bivariateTable(buf, inputData.getVariablesX());
        }

        buf.append("</body>");
        // Set after the table builder has stored its Diagram in images, so the image views created
        // while parsing this HTML find it through getImage.
        textpane.setText(buf.toString());
        repaint();
    }

    private void univariateTable(StringBuffer buf, Vector<String> vars) {
        boolean ignoremissing = Boolean.parseBoolean(properties.getProperty(
                "ignoremissing", "false"));

        // The heading comes from the first variable's form item; without one it shows the variable
        // count, for example "[3 variables]".
        FormItem item = items.get(vars.get(0));
        String ss = "[" + vars.size() + " variables]";
        if (item != null) {
            ss = item.getId() + " " + item.getSubject();
        }

        buf.append("<h2>" + ss + "</h2>");

        Diagram im = new Diagram();

        IntegerDistribution dist = new IntegerDistribution();
        // count is the number of rows with at least one non-missing value; dist receives a "__sum"
        // and "__count" per variable.
        int count = mean(inputData.getData(), vars, dist);

        Iterator<String> it = vars.iterator();
        while (it.hasNext()) {
            String var = it.next();
            FormItem item1 = items.get(var);
            // Mean of non-missing values, for example __sum 7 over __count 2 gives 3.5.
            float val = (float) dist.get(var, "__sum")
                    / (float) dist.get(var, "__count");

            // A row is added only for a variable with no form item or with an OR item, where the
            // OR's label replaces the variable name; variables with other item types get no row.
            if (item1 == null) {
                im.addValue(var, val);
            } else if (item1 instanceof OR) {
                OR or = (OR) item1;
                String label = or.getVariableLabel(var);
                im.addValue(label, val);
            }
        }

        buf.append("<p>n = " + count + "</p><br>");
        // The src is vars.toString(), for example "[q1, q2]", the same key stored in images below.
        buf.append("<img src=\"" + vars.toString() + "\" width=\""
                + im.width() + "\" height=\"" + im.height() + "\" >");

        images.put(vars.toString(), im);

        buf.append("<hr>");
    }

    /**
     * A first pass over a row's variables looks for any non-missing value; only such rows are
     * counted, once each. A second pass parses each non-missing value as an int and adds it to
     * that variable's sum and count. A value that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int mean(DataHolder data, Vector<String> variables,
            IntegerDistribution ss) {
        int casecounter = 0;
        boolean validcase = false;
        double sum = 0;

        for (int i = 0; i < data.getRowCount(); i++) {
            validcase = false;
            Iterator iterator = variables.iterator();
            check_case_valid:
            while (iterator.hasNext()) {
                String variable = (String) iterator.next();
                String val = data.getValue(variable, i);
                if (!Data.isMissing(val)) {
                    validcase = true;
                    break check_case_valid;
                }
            }

            if (validcase) {
                casecounter++;
                for (String variable : variables) {
                    String val = data.getValue(variable, i);
                    if (!Data.isMissing(val)) {
                        int v1i = Integer.parseInt(val);
                        sum += v1i;
                        ss.increment(variable, "__count");
                        ss.add(v1i, variable, "__sum");
                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * The break variable is the first Y variable. Each X variable becomes one diagram row, and
     * each break value becomes one series within it.
     */
    private void bivariateTable(StringBuffer buf, Vector<String> vars) {
        String v2 = inputData.getVariablesY().get(0);
        boolean ignoremissing = Boolean.parseBoolean(properties.getProperty(
                "ignoremissing", "false"));

        String s1 = "[" + vars.size() + "variables]";
        String s2 = v2;
        FormItem item1 = items.get(vars.firstElement());
        if (item1 != null) {
            s1 = item1.getId() + " " + item1.getSubject();
        }
        FormItem item2 = items.get(s2);
        if (item2 != null) {
            s2 = item2.getId() + " " + item2.getSubject();
        }

        buf.append("<h2>" + s1 + " cross " + s2 + "</h2>");
        Diagram im = new Diagram();
        IntegerDistribution dist = new IntegerDistribution();
        int count = mean(inputData.getData(), vars, v2, dist);

        // The same key list sets both the series order below and the diagram's legend.
        Vector<String> breakkeys = dist.getKeys("XXX");
        im.breaklabels = breakkeys;

        int breaknum = 0;
        for (String var : vars) {
            Vector<Float> vals = new Vector<Float>();
            for (String s : breakkeys) {
                // Aggregate keys starting with "__" and the break value -9 produce no point. The
                // legend skips the same keys.
                if (s.startsWith("__") || s.equals("-9")) {
                    continue;
                }
                String breakval = s;

                // Mean of the variable within one break value, for example __sum 12 over __count 4
                // gives 3.0.
                // A group without a value of the variable has no mean (NaN) and draws no point.
                int n = dist.get(var, breakval, "__count");
                float val = n > 0 ? (float) dist.get(var, breakval, "__sum") / (float) n : Float.NaN;
                vals.add(val);
            }
            // Unlike the univariate view, every variable gets a row; only an OR item replaces the
            // name with its variable label.
            String label = var;
            FormItem labelitem = items.get(var);
            if (labelitem != null && labelitem instanceof OR) {
                OR or = (OR) labelitem;
                label = or.getVariableLabel(var);
            }
            im.addValue(label, vals);
        }

        buf.append("<p>n = " + count + "</p><br>");
        String imagekey = vars.toString();
        buf.append("<img src=\"" + imagekey + "\" width=\"" + im.width()
                + "\" height=\"" + im.height() + "\" >");

        images.put(imagekey, im);

        buf.append("<hr>");

    }

    /**
     * Each valid row counts once and increments the "__colsum" count for its break value. Each
     * non-missing variable value adds to two sums and counts: one under its break value and one
     * under "__rowsum". For example, q1 = 4 in a row with break value 2 adds 1 and 4 under (q1, 2)
     * and under (q1, "__rowsum").
     */
    private int mean(DataHolder data, Vector<String> variables,
            String breakvar, IntegerDistribution ss) {
        boolean validcase = false;
        int casecounter = 0;

        for (int i = 0; i < data.getRowCount(); i++) {
            validcase = false;
            Iterator iterator = variables.iterator();
            check_case_valid:
            while (iterator.hasNext()) {
                String variable = (String) iterator.next();
                String val = data.getValue(variable, i);
                if (!Data.isMissing(val)) {
                    validcase = true;
                    break check_case_valid;
                }
            }

            if (validcase) {
                casecounter++;
                // The break value is not checked for missing, so rows with a missing break value
                // form their own group under that value.
                String v2 = data.getValue(breakvar, i);
                ss.increment("__colsum", v2, "__count");

                for (String variable : variables) {
                    String v1 = data.getValue(variable, i);
                    if (!Data.isMissing(v1)) {
                        int v1i = Integer.parseInt(v1);
                        ss.increment(variable, v2, "__count");
                        ss.add(v1i, variable, v2, "__sum");
                        ss.increment(variable, "__rowsum", "__count");
                        ss.add(v1i, variable, "__rowsum", "__sum");
                    }
                }
            }
        }
        return casecounter;
    }

    /**
     * Events from the "Ignore missing" checkbox arrive here and cause no action.
     */
    public void actionPerformed(ActionEvent ae) {
    }

    /**
     * Looked up by the img src text; unknown keys give null.
     */
    public Imaginable getImage(String s) {
        return images.get(s);
    }

}
