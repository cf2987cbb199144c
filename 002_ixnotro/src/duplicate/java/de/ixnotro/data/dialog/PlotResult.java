/*
 * Supplies a statistic result whose panel is an empty JPanel subclass built in the constructor;
 * refresh and actionPerformed do nothing, so the panel never changes.
 */
package de.ixnotro.data.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PlotResult extends DefaultStatisticResult implements ActionListener {

    private ResultPanel panel;

    private class ResultPanel extends JPanel {
    }

    public PlotResult() {
        panel = new ResultPanel();
    }

    public void actionPerformed(ActionEvent ae) {
    }

    public Component getResultPanel() {
        return panel;
    }

    public void refresh() {
    }
}
