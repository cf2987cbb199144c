/*
 * Builds the property panel for an IMAGE form item. A fixed-position panel shows the image id and
 * file, a button opens a file chooser, and a combo box picks left, center or right alignment.
 * Choosing a file only records its path and shows it. The image is read into the item, and the
 * position written back, only when apply or ok runs, and each then lets the superclass finish its
 * own part. cancel changes nothing here.
 */
package de.ixnotro.editor.property;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IMAGE;
import de.ixnotro.util.CommonFileSelector;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ImagePropertyGUI extends PropertyGUI implements ActionListener
{
    
    JButton loadimage=new JButton("Load image...");
    
    JLabel  imageidl=new JLabel("Image Id");
    JLabel  imageid=new JLabel("");
    
    JLabel  imagefilel=new JLabel("File");
    JLabel  imagefiledisplay=new JLabel("");
    /**
     * Path picked in the chooser. It is null until a file is approved, and apply and ok skip
     * loading while it stays null. It is not cleared after loading, so each later apply loads the
     * same file again.
     */
    String	imagefile=null;
    
    JComboBox position=new JComboBox(new Object[]{"left","center","right"});   
    
	
	public ImagePropertyGUI(FormItem formItem) {
		super(formItem);
		
		JPanel p = new JPanel();
		// With a null layout, each child is placed by the setBounds calls below, inside the 300 by
		// 250 preferred size.
		p.setLayout(null);
		p.setPreferredSize( new Dimension(300,250));
		TitledBorder tb = new TitledBorder("Image");
		p.setBorder(tb);

        
		loadimage.addActionListener(this);
        loadimage.setBounds(10,20,120,25);
        p.add(loadimage);

      
        imageidl.setBounds(10,50,250,25);
        p.add(imageidl);
        imageid.setText(((IMAGE)formItem).getImageid());
        imageid.setFont(new Font("Arial",Font.PLAIN,12));
        imageid.setBounds(100,50,250,25);
        p.add(imageid);

        imagefilel.setBounds(10,70,250,25);
        p.add(imagefilel);
        imagefiledisplay.setText(((IMAGE)formItem).getFile());
        imagefiledisplay.setFont(new Font("Arial",Font.PLAIN,12));
        imagefiledisplay.setBounds(100,70,250,25);
        p.add(imagefiledisplay);
        
        JLabel positionl=new JLabel("Position:");
        positionl.setBounds(10,100,100,25);
        p.add(positionl);
        
        // A position string other than the three known ones leaves index at -1, which makes the
        // combo box show no selection. apply and ok then leave the item's position as it was.
        int index=-1;
        if (((IMAGE)formItem).getPosition().equals("left")) index=0;
        else if (((IMAGE)formItem).getPosition().equals("center")) index=1;
        else if (((IMAGE)formItem).getPosition().equals("right")) index=2;
        position.setSelectedIndex(index);
        position.setBounds(100,100,100,25);
        p.add(position);

		container.add(p);
		
		// Stretchable filler, between 5 and 600 pixels tall, that takes up spare vertical space
		// below the panel.
		container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
	}
	
	
	public void actionPerformed(ActionEvent event)
    {
            CommonFileSelector chooser = new CommonFileSelector();
            chooser.addExtension("jpg", "JPG-Image");
            chooser.addExtension("gif", "GIF-Image");
            chooser.addExtension("png", "PNG-Image");
            // The chooser starts in the directory shared through QtafiClient.defaultlocalpath,
            // which an approved choice below moves to that file's folder, so the next chooser
            // opens there.
            chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
            int res=chooser.showOpenDialog(this);

            if (res==JFileChooser.APPROVE_OPTION) 
            {
                // Only an approved choice records a path; cancelling the dialog keeps any earlier
                // selection.
                imagefile=chooser.getSelectedFile().getAbsolutePath();
                QtafiClient.defaultlocalpath=chooser.getSelectedFile().getParentFile().getAbsolutePath();
                imagefiledisplay.setText(imagefile);
            }
    }
    
    public void apply()
    {
        if (imagefile!=null) ((IMAGE)item).loadImage(new File(imagefile));
        if (position.getSelectedItem()!=null) ((IMAGE)item).setPosition(position.getSelectedItem().toString());
		super.apply();
    }
	
    public void ok()
    {
        // Same writes as apply, followed by the superclass ok.
        if (imagefile!=null) ((IMAGE)item).loadImage(new File(imagefile));
        if (position.getSelectedItem()!=null) ((IMAGE)item).setPosition(position.getSelectedItem().toString());
		super.ok();
    }

    public void cancel()
    {
		super.cancel();
    }
	
}
