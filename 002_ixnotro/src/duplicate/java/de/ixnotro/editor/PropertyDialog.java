package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.SpecificPropertyChangeEvent;
import de.ixnotro.editor.property.FilterPropertyGUI;
import de.ixnotro.editor.property.PropertyGUI;
import de.ixnotro.util.DialogUtil;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog class for editing the properties of one {@link FormItem} object.
 * <p>
 * There are three tabs:
 * <ul>
 * <li>properties</li>
 * <li>filters - the conditions for displaying/enabling the item</li>
 * <li>xml-representation with the ability to edit</li>
 * </ul>
 */
public class PropertyDialog extends JDialog implements ActionListener {
   /**
    * tabbing to display the three panels
    */
   private JTabbedPane tabbs;
   /**
    * the formitem currently edited in this dialog
    */
   private FormItem item;
   /**
    * the properties of the item
    */
   private PropertyGUI props;
   /**
    * the filters of the item
    */
   private FilterPropertyGUI filters;
   /**
    * the ok button
    */
   private JButton okbutton;
   /**
    * the cancel button
    */
   private JButton cancelbutton;
   /**
    * the apply button
    */
   private JButton applybutton;
   /**
    * the xml editor
    */
   private CodebookEditor xmleditor;

   /**
    * Create a new dialog
    * @param fo the formitem to be edited
    */
   public PropertyDialog(FormItem fo) {
      item = fo;
      setTitle("Properties of "+fo.getId()+" - "+fo.getSubject());
      setSize(500, 600);
      try {
         this.setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png")));
      } catch(IOException e) {
         e.printStackTrace(); //NOPMD
      }
      this.setLayout(new BorderLayout());
      this.setModal(true);

      tabbs = new JTabbedPane();
      //when x(ml) Tab is selected - refresh XML code
      tabbs.addChangeListener(new ChangeListener(){
         public void stateChanged(ChangeEvent e) {
            // Index 2 is the XML tab only because of the add order below (Properties, Filter,
            // XML). The XML is rebuilt from the item on every selection, so text typed there is
            // replaced when the tab is selected again.
            if (tabbs.getSelectedIndex() == 2) { //NOPMD
               XMLNode n = new XMLNode(PropertyDialog.this.item.getClass().getSimpleName() );
               n.setAttribute("xmlns:qtafi", "http://localhost/qtafi3");
               PropertyDialog.this.item.write(n);
               StringBuffer sb = new StringBuffer();
               n.serialize(sb);
               PropertyDialog.this.xmleditor.setText(sb.toString());
            }
         }
      });
      //create panels
      xmleditor = new CodebookEditor();
      // Placeholder text, shown until the XML tab is first selected.
      xmleditor.setText("empty");
      JPanel buttonpanel = new JPanel();
      buttonpanel.setLayout(new BoxLayout(buttonpanel, BoxLayout.LINE_AXIS));
      buttonpanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      buttonpanel.add(Box.createHorizontalGlue());
      okbutton = new JButton("OK");
      okbutton.addActionListener(this);
      buttonpanel.add(okbutton);
      buttonpanel.add(Box.createRigidArea(new Dimension(8,0)));
      cancelbutton = new JButton("Cancel");
      cancelbutton.addActionListener(this);
      buttonpanel.add(cancelbutton);
      buttonpanel.add(Box.createRigidArea(new Dimension(8,0)));
      applybutton = new JButton("Apply");
      applybutton.addActionListener(this);
      buttonpanel.add(applybutton);
      buttonpanel.add(Box.createRigidArea(new Dimension(8,0)));

      // The item supplies its own properties panel; the cast requires it to be a PropertyGUI.
      props = (PropertyGUI)item.getPropertyDialog();
      props.setPropertyDialog(this);
      filters = new FilterPropertyGUI(item);

      tabbs.add("Properties", props);
      tabbs.add("Filter", filters);
      tabbs.add("XML", xmleditor);

      this.add(tabbs, BorderLayout.CENTER);
      this.add(buttonpanel, BorderLayout.SOUTH);
      DialogUtil.centerDialog(this);
      // Because the dialog is modal, this call blocks until a button hides it, so the constructor
      // returns only after editing ends. Every component must be added before this line.
      setVisible(true);
   }

   /**
    * reacts on the buttons, also the xml tab if active.
    * if ok - save and exit
    * if cancel - exit
    * if apply - save, don't exit
    */
   public void actionPerformed(ActionEvent ae) {
      // While the XML tab is showing, the buttons act only on the XML text; the properties and
      // filter panels are neither committed nor cancelled.
      if ( tabbs.getSelectedIndex() == 2 ) { //NOPMD
         if (ae.getSource().equals(okbutton)) {
            SimpleXML sx = new SimpleXML();
            String xx = xmleditor.getText();
            try {
               // A parse or read error is printed and leaves the dialog open, without the event.
               XMLNode n = sx.parse( xx );
               item.read( n );
            }
            catch (Exception e) {
               e.printStackTrace(); //NOPMD
               return;
            }
            setVisible(false);
            // Fired after hiding; the old value carries the XML text and the new value is null.
            item.firePropertyChangeEvent(
                  new SpecificPropertyChangeEvent(
                        item,
                        "structure",
                        xx,
                        null,
                        this)
            );
         }
         else if (ae.getSource().equals(cancelbutton)) {
            setVisible(false);
         }
         else if (ae.getSource().equals(applybutton)) {
            SimpleXML sx = new SimpleXML();
            String xx = xmleditor.getText();
            try {
               XMLNode n = sx.parse( xx );
               item.read( n );
               // The event fires only after a successful read.
               item.firePropertyChangeEvent(
                     new SpecificPropertyChangeEvent(item, "structure", xx, null, this)
               );
               // The properties tab is rebuilt so that it shows the values just read from the XML.
               props = (PropertyGUI)item.getPropertyDialog();
               tabbs.setComponentAt(0, props);
            }
            catch (Exception e) {
               e.printStackTrace(); //NOPMD
            }
         }
      }
      else {
         if (ae.getSource().equals(okbutton)) {
            // On the other tabs, both properties and filters are committed or cancelled, whichever
            // of the two tabs is showing.
            props.ok();
            filters.ok();
            setVisible(false);
         }
         else if (ae.getSource().equals(cancelbutton)) {
            props.cancel();
            filters.cancel();
            setVisible(false);
         }
         else if (ae.getSource().equals(applybutton)) {
            props.apply();
            filters.apply();
         }
      }
   }

}
