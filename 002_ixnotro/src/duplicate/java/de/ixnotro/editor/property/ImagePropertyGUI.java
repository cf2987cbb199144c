/*
 * Property panel for an image form item. It shows the image id and file, a button to choose a new
 * image file and a combo box for the left, center or right position. The chosen path is only kept
 * in imagefile until apply or ok; these load that file into the item, write the position, and then
 * pass on to PropertyGUI. The components sit at fixed bounds in a null-layout panel that is added
 * to the inherited container.
 */
package de.ixnotro.editor.property;

import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.IMAGE;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.Globals;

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

public class ImagePropertyGUI extends PropertyGUI implements ActionListener {
	JButton loadimage			= new JButton("Load image...");
	JLabel imageidl				= new JLabel("Image Id");
	JLabel imageid				= new JLabel("");
	JLabel imagefilel			= new JLabel("File");
	JLabel imagefiledisplay		= new JLabel("");
    /**
     * Path of a newly chosen file; null means the item keeps its current image.
     */
    String imagefile			= null;
    /**
     * The order matters, because the constructor maps left, center and right to indices 0, 1 and
     * 2.
     */
    JComboBox position			= new JComboBox(new Object [] {"left","center","right"});

    public ImagePropertyGUI(FormItem item) {
        super(item);
        JPanel p = new JPanel();
        p.setLayout(null);
        p.setPreferredSize(new Dimension(300,250));
        p.setBorder(new TitledBorder("Image"));

        // The panel itself handles the button's action through actionPerformed.
        this.loadimage.addActionListener(this);
        loadimage.setBounds(10,20,120,25);
        p.add(loadimage);

        imageidl.setBounds(10,50,250,25);
        p.add(imageidl);
        
        // The item must be an IMAGE, since it is cast to one here and in apply and ok.
        imageid.setText(((IMAGE)item).getImageid());
        imageid.setFont(new Font("Arial",Font.PLAIN,12));
        imageid.setBounds(100,50,250,25);
        p.add(imageid);
       
        imagefilel.setBounds(10,70,250,25);
        p.add(imagefilel);

        imagefiledisplay.setText(((IMAGE)item).getFile());
        imagefiledisplay.setFont(new Font("Arial",Font.PLAIN,12));
        imagefiledisplay.setBounds(100,70,250,25);
        p.add(imagefiledisplay);
       
        JLabel positionl = new JLabel("Position:");
        positionl.setBounds(10,100,100,25);
        p.add(positionl);
        // A position other than the three known values leaves index at -1, which clears the combo
        // selection, so apply and ok then skip setPosition.
        int index = -1;
        if (((IMAGE)item).getPosition().equals("left")) {
        	index = 0;
        }
        else if (((IMAGE)item).getPosition().equals("center")) {
        	index = 1;
        }
        else if (((IMAGE)item).getPosition().equals("right")) {
        	index = 2;
        }

        this.position.setSelectedIndex(index);
        this.position.setBounds(100,100,100,25);
        p.add(position);
       
        container.add(p);
        
        // A filler below the panel takes up the spare vertical space, preferring 400 and growing
        // up to 600 pixels.
        container.add(new Box.Filler(new Dimension(10,5),new Dimension(10,400),new Dimension(10,600)));
    }
    
    /**
     * Opens a chooser for jpg, gif and png files, starting in the folder stored under
     * defaultlocalpath. On approval it keeps the absolute path for apply and ok, shows it, and
     * saves the file's folder back so the next dialog starts there. Cancelling the dialog changes
     * nothing.
     */
    public void actionPerformed(ActionEvent e) {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("jpg","JPG-Image");        
        chooser.addExtension("gif","GIF-Image");                
        chooser.addExtension("png","PNG-Image");                        
        chooser.setCurrentDirectory(new File(Globals.getString("defaultlocalpath")));
        int res = chooser.showOpenDialog(this);
        if(res == JFileChooser.APPROVE_OPTION) {
        	this.imagefile = chooser.getSelectedFile().getAbsolutePath();
        	Globals.set("defaultlocalpath",chooser.getSelectedFile().getParentFile().getAbsolutePath());        
        	this.imagefiledisplay.setText(this.imagefile);
        }
    }
    
    /**
     * The image is loaded only when a new file was chosen; the position is written back when one is selected.
     * ok() does the same.
     */
    public void apply() {
        if(this.imagefile != null) {
            ((IMAGE)this.item).loadImage(new File(this.imagefile));
        }
        if(this.position.getSelectedItem() != null) {
            ((IMAGE)this.item).setPosition(this.position.getSelectedItem().toString());
        }
        super.apply();
    }
               
    public void ok() {
        if(this.imagefile != null) {
            ((IMAGE)this.item).loadImage(new File(this.imagefile));
        }
        if(this.position.getSelectedItem() != null) {
            ((IMAGE)this.item).setPosition(this.position.getSelectedItem().toString());
        }
        super.ok();
    }
    
    /**
     * Nothing is written to the item here, so a chosen but unapplied file is simply dropped.
     */
    public void cancel() {
    	super.cancel();
    }
}
