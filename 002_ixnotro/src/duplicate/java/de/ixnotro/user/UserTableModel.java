/*
 * Holds a user table whose first three columns are a row number, a pin and a note, and keeps it in
 * step with XML and with a shared data cache. read turns each user element into an appended row,
 * while write emits only the number, pin and note of each row. attachDataVariable adds columns
 * filled from the cache by matching pins. attachedVariables records those columns so that editing,
 * sorting menus and removal can tell them apart.
 */
package de.ixnotro.user;

import de.ixnotro.data.Data;
import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.util.Globals;
import de.ixnotro.util.xml.XMLNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class UserTableModel
        extends DefaultTableModel {

    /**
     * Names of the columns added by attachDataVariable, stored after any X prefix so that they
     * match getColumnName.
     */
    private Vector<String> attachedVariables;

    public UserTableModel() {
        attachedVariables = new Vector<String>();
        addColumn("N");
        addColumn("pin");
        addColumn("Note");
    }

    /**
     * Re-adds the base columns in the constructor's order after emptying rows and identifiers, so
     * the pin stays at model index 1.
     */
    public void clear() {

        setDataVector(new Vector(), new Vector());
        attachedVariables.clear();

        addColumn("N");
        addColumn("pin");
        addColumn("Note");
    }

    public void attachDataVariable(String variable) {

        String newcolumnname = variable;
        // findColumn returns -1 when the name is absent, so any clash with an existing column gets
        // an X prefix. For example, attaching "Note" creates the column "XNote".
        if (this.findColumn(variable) >= 0) {
            newcolumnname = new StringBuilder("X").append(variable).toString();
        }
        attachedVariables.add(newcolumnname);
        addColumn(newcolumnname);
        int newcol = findColumn(newcolumnname);

        Data data = new Data((CachedDataModel) Globals.get("datacache"));

        // Each table row scans the whole cache, and the last data row whose "__pin" equals the
        // row's pin supplies the value; a row with no match gets an empty string. The lookup uses
        // the original variable name even when the column was renamed.
        for (int row = 0; row < getRowCount(); row++) {
            Vector<Object> rowdata = (Vector<Object>) dataVector.get(row);
            String pin = rowdata.get(getPinColumn()).toString();

            String val = "";
            for (int j = 0;
                    j < data.getRowCount(); j++) {
                String pp = data.getValue("__pin", j);
                if (pp.equals(pin)) {
                    val = data.getValue(variable, j);
                }
            }
            rowdata.set(newcol, val);
        }
        this.fireTableStructureChanged();
    }

    public void removeAttachedVariable(String variable) {

        attachedVariables.remove(variable);
        // The index is taken before the identifier is removed, and the same index is then dropped
        // from every row vector so that cells stay under their headers.
        int coltorem = findColumn(variable);
        columnIdentifiers.remove(coltorem);

        for (int row = 0; row < getRowCount(); row++) {
            Vector<Object> rowdata = (Vector<Object>) dataVector.get(row);
            rowdata.removeElementAt(coltorem);
        }
        this.fireTableStructureChanged();

    }

    public int getPinColumn() {
        return findColumn("pin");
    }

    /**
     * Reorders the row vectors in place by a model column, then fires a structure change so the
     * view redraws every row.
     */
    public void sortBy(int colIndex, boolean ascending) {
        Vector<?> data = getDataVector();
        Collections.sort(data, new ColumnSorter(colIndex, ascending));
        fireTableStructureChanged();
    }

    class ColumnSorter
            implements Comparator<Object> {

        int colIndex;
        boolean ascending;

        ColumnSorter(int colIndex, boolean ascending) {
            this.colIndex = colIndex;
            this.ascending = ascending;
        }

        /**
         * Empty strings count as null and sort after everything else in both directions. Two
         * numbers use their natural order, and anything else compares by toString. For example,
         * ascending over "b", "", "a" gives "a", "b", "", and descending gives "b", "a", "".
         */
        @Override
        public int compare(Object first, Object second) {
            Vector v1 = (Vector) first;
            Vector v2 = (Vector) second;

            Object o1 = v1.get(colIndex);
            Object o2 = v2.get(colIndex);

            if (o1 instanceof String && ((String) o1).length() == 0) {
                o1 = null;
            }
            if (o2 instanceof String && ((String) o2).length() == 0) {
                o2 = null;
            }
            // Sort nulls so they appear last, regardless
            // of sort order
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            } else if (o1 instanceof Number && o2 instanceof Number) {
                if (ascending) {
                    return ((Comparable) o1).compareTo(o2);
                } else {
                    return ((Comparable) o2).compareTo(o1);
                }
            } else {
                if (ascending) {
                    return o1.toString().compareTo(o2.toString());
                } else {
                    return o2.toString().compareTo(o1.toString());
                }
            }

        }
    }

    /**
     * Checks every row, including the one being edited, and skips null cells.
     */
    public boolean isUniquePin(String pin) {
        int pinc = this.getPinColumn();
        for (int i = 0; i < getRowCount(); i++) {
            Object o = this.getValueAt(i, pinc);
            if (o == null) {
                continue;
            }
            if (o.equals(pin)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Rows are appended to what the model already holds. Column 0 gets a running number from 0,
     * and any N element in the file is ignored.
     */
    public void read(XMLNode doc) {

        Vector<Object> rowvector = new Vector<Object>();

        int userNumber = 0;

        XMLNode userdefinition = doc.getFirst("userdefinition");
        if (userdefinition == null) {
            return;
        }

        List<XMLNode> nl = userdefinition.get("user");
        if (nl == null) {
            return;
        }
        Iterator<XMLNode> it = nl.iterator();
        while (it.hasNext()) {
            XMLNode user = it.next();
            if (XMLNode.isContentNode(user)) {
                continue;
            }

            List<XMLNode> varlist = user.getAll();
            rowvector = new Vector<Object>(10);

            rowvector.add(userNumber);
            Iterator<XMLNode> it2 = varlist.iterator();
            while (it2.hasNext()) {
                XMLNode userel = it2.next();
                if (XMLNode.isContentNode(userel)) {
                    continue;
                }

                if (userel.getTag().equals("N")) {
                    continue;
                }

                // A tag with no column yet becomes a new last column.
                int col = this.findColumn(userel.getTag());
                if (col < 0) {
                    this.addColumn(userel.getTag());
                    col = this.findColumn(userel.getTag());
                }

                String cont = userel.getContent();
                if (cont == null) {
                    cont = "";
                }

                // Gaps are padded with a space. For example, with columns N, pin, Note and a new
                // tag Foo at index 3, the row [0] becomes [0, pin] and then [0, pin, " ", foo].
                while (rowvector.size() <= col) {
                    rowvector.add(" ");
                }
                rowvector.set(col, cont);
            }

            this.addRow(rowvector);
            userNumber++;
        }
    }

    public boolean isAttachedColumn(int col) {
        return attachedVariables.contains(this.getColumnName(col));
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        if (col == this.getPinColumn()) {
            Object old = this.getValueAt(row, col);
            // A pin is rejected only when it differs from the current value, because isUniquePin
            // also sees this row and would refuse re-entering the same pin.
            if ((old == null || !old.toString().equals(value.toString())) && !isUniquePin(value.toString())) {
                JOptionPane.showMessageDialog(null, "Pin already exists", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

        }

        // Edits to attached columns are dropped, but a data change is still fired.
        if (!isAttachedColumn(col)) {
            super.setValueAt(value, row, col);
        }
        fireTableDataChanged();

    }

    /**
     * Column 0 holds the generated row number and attached columns mirror the cache, so neither is
     * editable.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == 0) {
            return false;
        }
        if (isAttachedColumn(col)) {
            return false;
        }
        return true;
    }

    /**
     * N is written as the row's current position rather than the stored number, so rows are
     * renumbered after a sort. A null pin becomes an empty element, a blank note is left out, and
     * no other column is written.
     */
    public void write(XMLNode root) {
        XMLNode userdefinition = new XMLNode("userdefinition");

        for (int row = 0; row < getRowCount(); row++) {
            XMLNode user = new XMLNode("user");
            XMLNode numel = new XMLNode("N");
            numel.setContent(Integer.toString(row));
            user.append(numel);

            XMLNode pinel = new XMLNode("pin");
            Object pin = this.getValueAt(row, this.findColumn("pin"));
            pinel.setContent(pin == null ? "" : pin.toString());
            user.append(pinel);

            int notcol = this.findColumn("Note");
            if (notcol >= 0) {
                Object note = this.getValueAt(row, this.findColumn("Note"));
                if (note != null && note.toString().trim().length() > 0) {
                    XMLNode notel = new XMLNode("Note");
                    notel.setContent(note.toString());
                    user.append(notel);
                }
            }
            userdefinition.append(user);
        }
        root.append(userdefinition);

    }
}
