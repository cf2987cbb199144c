package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.ProgressBar;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Property page of a ProgressBar: the shared fields plus the appearance, "numeric" or "bar".
 */
public class ProgressBarPropertyGUI extends PropertyGUI
{
    private JComboBox appearance=new JComboBox(new Object[]{"numeric","bar"});

    public ProgressBarPropertyGUI(FormItem formItem)
    {
        super(formItem);

        properties.add(Box.createRigidArea(new Dimension(0,5)));
        JPanel m = new JPanel();
        m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
        appearance.setSelectedItem(((ProgressBar)item).getAppearance());
        m.add(new JLabel("Appearance:"));
        m.add(Box.createRigidArea(new Dimension(10,0)));
        m.add(appearance);
        properties.add(m);

        container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
    }

    public void apply()
	{
		((ProgressBar)item).setAppearance(appearance.getSelectedItem().toString(),this);
		super.apply();
	}

	public void ok()
	{
		((ProgressBar)item).setAppearance(appearance.getSelectedItem().toString(),this);
		super.ok();
	}

	public void cancel()
	{
		super.cancel();
	}

}
