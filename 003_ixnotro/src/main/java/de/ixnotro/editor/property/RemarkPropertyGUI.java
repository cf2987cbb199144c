package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.RE;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Property page of a RE: the shared fields plus the remark text.
 */
public class RemarkPropertyGUI extends PropertyGUI
{
    private JTextArea remarkarea;

    public RemarkPropertyGUI(FormItem formItem)
    {
        super(formItem);

        remarkarea=new JTextArea(((RE)item).getRemark());
        remarkarea.setLineWrap(true);
        remarkarea.setWrapStyleWord(true);
        JScrollPane sc=new JScrollPane(remarkarea);
        sc.setBorder(new TitledBorder("Remark"));
        sc.setPreferredSize(new Dimension(100,120));
        container.add(sc);

        container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
    }

    public void apply()
	{
		((RE)item).setRemark(remarkarea.getText(),this);
		super.apply();
	}

	public void ok()
	{
		((RE)item).setRemark(remarkarea.getText(),this);
		super.ok();
	}

	public void cancel()
	{
		super.cancel();
	}

}
