/*
 * A small always-on-top dialog whose progress bar starts in indeterminate mode. setMax switches
 * the bar to determinate mode so that setProgress values are shown against that maximum. start and
 * stop only show and hide the dialog, and the window's close button does nothing.
 */
package de.ixnotro.util;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {

    private JProgressBar pb;

    public ProgressDialog(String title) {

        // With no layout manager the bar is placed by absolute bounds that fit inside the fixed
        // 250x70 size.
        setLayout(null);

        setTitle(title);

        setSize(250, 70);

        setAlwaysOnTop(true);

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        setResizable(false);

        DialogUtil.centerDialog(this);

        pb = new JProgressBar();
        pb.setString("Please have patience!");
        pb.setStringPainted(true);

        pb.setIndeterminate(true);

        pb.setBounds(10, 10, 220, 20);

        add(pb);
    }

    public void setMax(int max) {
        pb.setIndeterminate(false);
        pb.setMaximum(max);
    }

    public void setProgress(int p) {
        pb.setValue(p);
    }

    public void start() {
        setVisible(true);
    }

    public void stop() {
        setVisible(false);
    }

    /**
     * Manual demo: shows the dialog and then spins forever so it stays on screen.
     */
    public static void main(String[] args) {
        ProgressDialog pd = new ProgressDialog("Loading...");
        pd.start();
        while (true) {

        }
    }
}
