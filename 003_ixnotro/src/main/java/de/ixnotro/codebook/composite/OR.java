package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.ORFormatter;
import de.ixnotro.editor.property.ORPropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The <B>Array ordered responses item</B>: a closed answer item whose
 * statements are rated on an ordered scale.
 */
public class OR extends CloseAnswerItem {

    /**
     * Report type: report is calculated on values 1 and 2
     */
    public static final int PLUS_12_REPORT  = 1;
    /**
     * Report type: report is calculated on values 4 and 5
     */
    public static final int PLUS_45_REPORT  = 2;
    /**
     * Report type: report consists only of coefficient of variation 
     */
    public static final int ONLY_CV_REPORT  = 3;
    /**
     * Report type: report consists only of mean value
     */
    public static final int ONLY_MEAN_REPORT = 4;
	
    int reporttype = PLUS_12_REPORT;

    /**
     * -1 marks an unset width; getColumnWidth() then reports 30.
     */
    private int width = -1;
    private boolean hidescale = false;
      
    /**
     * Creates a new OR item.
     */
    public OR() {
        formatter = new ORFormatter();
    }
    
    /**
     * This method reads the item's content from an xml node.
     * @param doc The node containing information about the item
     */
    public void read(XMLNode doc) {

        // A missing width node resets the width to unset. Non-numeric content throws
        // NumberFormatException.
        XMLNode widthn = doc.getFirst("width");
        
        if (widthn != null) {
            width = Integer.parseInt(widthn.getContent());
        } else {
            width = -1;
        }

        XMLNode hiden = doc.getFirst("hidescale");
        // Without a hidescale node the current value is kept, not reset to false. Only the exact
        // string "true" turns it on.
        if (hiden != null && hiden.hasAttribute("value")) {
            hidescale = hiden.getAttribute("value").equals("true");
        }

        XMLNode rep = doc.getFirst("report");
        // An unknown or missing report type leaves the current report type unchanged.
        if (rep != null && rep.hasAttribute("type")) {
            String rept = rep.getAttribute("type");
            if (rept.equalsIgnoreCase("plus_12_report")) {
                reporttype = PLUS_12_REPORT;
            }
            else if (rept.equalsIgnoreCase("plus_45_report")) {
                reporttype = PLUS_45_REPORT;
            }
            else if (rept.equalsIgnoreCase("only_cv_report")) {
                reporttype = ONLY_CV_REPORT;
            }
            else if (rept.equalsIgnoreCase("only_mean_report")) {
                reporttype = ONLY_MEAN_REPORT;
            }
        }
    
        super.read(doc);
    }
    
    /**
     * This method writes the item's content into an xml node.
     * @param doc The node to write into
     */
    public void write(XMLNode doc) {
        // Only positive widths are saved, so a width of 0 set here reads back as unset and shows
        // as 30.
        if (width > 0) {
            doc.append(new XMLNode("width", Integer.toString(width)));
        }

        // Only true is written; false is expressed by leaving the node out.
        if (hidescale) {
            XMLNode hiden = new XMLNode("hidescale");
            hiden.setAttribute("value", Boolean.toString(hidescale));
            doc.append(hiden);
        }

        // PLUS_12_REPORT is the default and is written by leaving the node out.
        if (reporttype != PLUS_12_REPORT) {
            XMLNode rep = new XMLNode("report");
            switch(reporttype) {
            case PLUS_45_REPORT:
                rep.setAttribute("type", "plus_45_report");
                break;
            case ONLY_CV_REPORT:
                rep.setAttribute("type", "only_cv_report");
                break;
            case ONLY_MEAN_REPORT:
                rep.setAttribute("type", "only_mean_report");
                break;
            }
            doc.append(rep);
        }

        super.write(doc);
    }

    /**
     * Returns the current column width.
     * @return the current column width
     */
    public int getColumnWidth() {
        // Any negative width, not only -1, gives the default of 30.
        if (width < 0) {
            return 30;
        }
        return width;
    }
    
    /**
     * Changes the column width.
     * @param columnWidth The new width
     * @param changer The object that fired the change
     */
    public void setColumnWidth(int columnWidth, Object changer) {
        this.width = columnWidth;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "columnwidth", new Integer(columnWidth), null, changer));
    }

    /**
     * Returns whether the rating scale is hidden.
     * @return true, if the rating scale is hidden
     */
    public boolean getHideScale() {
        return hidescale;
    }
    
    /**
     * Changes whether the rating scale is hidden.
     * @param hide true, if the rating scale should be hidden
     * @param changer The object that fired the change
     */
    public void setHideScale(boolean hide, Object changer) {
        this.hidescale = hide;
        firePropertyChangeEvent(new SpecificPropertyChangeEvent(this, "hidescale", new Boolean(hide), null, changer));
    }

    /**
     * Returns the report type
     * @return the report type
     */
    public int getReportType() {
        return reporttype;
    }

    /**
     * Changes the report type
     * @param reportType the report type
     */
    public void setReportType(int reportType) {
        // No property change event is fired here, so listeners do not see this change.
        this.reporttype = reportType;
    }

    /**
     * Returns the OR PropertyGUI.
     * @return the OR PropertyGUI
     */
    public JPanel getPropertyDialog () {
        return new ORPropertyGUI(this);
    }

    /**
     * @return the OR icon
     * @see de.ixnotro.codebook.composite.FormItem#getIcon()
     */
    public Icon getIcon() {
        return new ImageIcon(
                this.getClass().getClassLoader().getResource("de/images/nodes/or.gif"));
    }
    
    /**
     * Creates an OR item with easily recognizable defaults.
     * @return the created item.
     */
    public static OR createItem() {
        OR o = new OR();
        o.setNumber("X" + Integer.toString(o.getIdentity()), null);
        o.setText("Edit question text here", null);
        try {
            o.addVariable(o.createUniqueVariable(), "edit statement one here", null);
            o.addVariable(o.createUniqueVariable(), "edit statement two here", null);
        } catch (IllegalVariableNameException ivne) {
        }
        o.addValue("1", "very good", null);
        // The middle scale points have empty labels; only the two ends are named.
        o.addValue("2", "", null);
        o.addValue("3", "", null);
        o.addValue("4", "", null);
        o.addValue("5", "very bad", null);
        o.addValue("-9", "no answer", null);
        // 5 is the position of "-9" when the six values above are counted from zero.
        o.setMissing(5, true, null);
        return o;
    }
}
