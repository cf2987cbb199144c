package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Page;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Property page of a Page: the shared fields plus the page width.
 */
public class PagePropertyGUI extends PropertyGUI
{
    private SpinnerNumberModel widthspinnermodel;

    public PagePropertyGUI(FormItem formItem)
    {
        super(formItem);

        properties.add(Box.createRigidArea(new Dimension(0,5)));
        JPanel m = new JPanel();
        m.setLayout(new BoxLayout(m,BoxLayout.LINE_AXIS));
        JSpinner widthSpinner = new JSpinner();
        widthSpinner.setFont(new Font("arial",Font.PLAIN,10));
        // The page width has no upper bound.
        widthspinnermodel = new SpinnerNumberModel(Integer.valueOf(((Page)item).getPagewidth()),Integer.valueOf(0),null,Integer.valueOf(10));
        widthSpinner.setModel(widthspinnermodel);
        m.add(new JLabel("Page width:"));
        m.add(Box.createRigidArea(new Dimension(10,0)));
        m.add(widthSpinner);
        properties.add(m);

        container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
    }

    public void apply()
	{
		((Page)item).setPagewidth(widthspinnermodel.getNumber().intValue(),this);
		super.apply();
	}

	public void ok()
	{
		((Page)item).setPagewidth(widthspinnermodel.getNumber().intValue(),this);
		super.ok();
	}

	public void cancel()
	{
		super.cancel();
	}

}
