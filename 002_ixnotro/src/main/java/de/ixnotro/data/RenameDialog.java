/*
 * Modal dialog that either renames a column of the Data table model or copies it under a new name,
 * depending on the Duplicate checkbox. Apply checks the new name, changes the model, fires a
 * structure change so views rebuild their columns, and hides the dialog. Controls are placed at
 * fixed pixel positions because the layout manager is turned off.
 */
package de.ixnotro.data;

import de.ixnotro.util.DialogUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RenameDialog extends JDialog implements ActionListener {
    private String variable;
    private Data data;
    private JLabel headline;
    private JTextField newname;
    private JCheckBox duplicate;

    public RenameDialog(String varName, Data dataModel) {
        super();
        variable = varName;
        data = dataModel;
        setTitle("Rename");
        setModal(true);
        setAlwaysOnTop(true);
        setResizable(false);
        setLayout(null);
        headline = new JLabel("Rename variable " + variable);
        headline.setFont(new Font("Arial", Font.ITALIC, 22));
        headline.setBounds(8, 12, 300, 28);
        add(headline);
        JLabel newnamel = new JLabel("Newname");

        newnamel.setBounds(8, 60, 100, 22);
        add(newnamel);
        newname = new JTextField();
        newname.setBounds(100, 60, 100, 22);
        add(newname);
        JLabel duplicatel = new JLabel("Duplicate");
        duplicatel.setBounds(8, 90, 100, 22);
        add(duplicatel);
        duplicate = new JCheckBox();
        // Keeps the headline in step with the checkbox, so the user sees which action Apply will
        // take.
        duplicate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (duplicate.isSelected())
                    headline.setText("Duplicate variable " + variable);
                else
                    headline.setText("Rename variable " + variable);
            }
        });
        duplicate.setBounds(100, 90, 20, 22);
        add(duplicate);
        JButton apply = new JButton("Apply");
        apply.addActionListener(this);
        apply.setBounds(130, 130, 80, 25);
        add(apply);
        pack();
        // This fixed size replaces the packed size, which a null layout cannot compute.
        setSize(350, 200);
        DialogUtil.centerDialog(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        String nname = newname.getText();

        // A name already in the table is refused first, and the dialog stays open for another try.
        if (data.findColumn(nname) >= 0) {
            JOptionPane.showMessageDialog(this, "Variable allready exists!", "IllegalVariableName", JOptionPane.ERROR_MESSAGE);

            return;
        }

        // An empty name, or one containing a space, is refused with the matching message.
        if (nname.isEmpty() || nname.contains(" ")) {
            JOptionPane.showMessageDialog(this, nname.isEmpty() ? "Name may not be empty" : "Name may not contain a blank", "IllegalVariableName", JOptionPane.ERROR_MESSAGE);

            return;
        }

        if (duplicate.isSelected()) {
            // The whole copy holds the model's lock, so code synchronizing on the same model sees
            // the new column only once it is filled.
            synchronized (data) {
                int varindex = data.findColumn(variable);

                data.addColumn(nname);

                // The new column's index is looked up by name after adding it, then each row's
                // value is copied over from the source column.
                int newindex = data.findColumn(nname);

                for (int i = 0; i < data.getRowCount(); i++)
                    data.setValueAt(data.getValueAt(i, varindex), i, newindex);
            }
        } else {
            int varindex = data.findColumn(variable);

            data.renameColumn(varindex, nname);
        }

        // Sent in both branches so tables rebuild their headers and columns; the dialog is only
        // hidden, so showDialog can show it again.
        data.fireTableStructureChanged();
        setVisible(false);
    }

    /**
     * Blocks until the dialog is hidden, since it is modal.
     */
    public void showDialog() {
        setVisible(true);
    }
}
