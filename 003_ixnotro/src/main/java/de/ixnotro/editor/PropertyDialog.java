/*
 * Modal properties dialog for one FormItem with three tabs: the item's own PropertyGUI, a
 * FilterPropertyGUI, and an editable XML view of the item. The constructor ends by showing the
 * dialog, and because it is modal the caller waits until the dialog is hidden. OK, Cancel and
 * Apply act on the tab in view. On the XML tab they parse the edited text into the item and fire a
 * "structure" change; on the other tabs they forward ok, cancel or apply to both property panels.
 */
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

public class PropertyDialog extends JDialog implements ActionListener {
  private JTabbedPane tabbs;
  private FormItem item;
  private PropertyGUI props;
  private FilterPropertyGUI filters;
  private JButton okbutton, cancelbutton, applybutton;
  private CodebookEditor xmleditor;
  public PropertyDialog(FormItem formItem) {
    item = formItem;
    // Title example: an item with id "q1" and subject "Age" gives "Properties of q1 - Age".
    setTitle("Properties of " + formItem.getId() + " - " + formItem.getSubject());
    setSize(500,600);
    try {
      setIconImage(ImageIO.read(QtafiClient.class.getClassLoader().getResource("de/images/icon.png")));
    } catch (IOException e) { e.printStackTrace(); }
    setLayout(new BorderLayout());
    setModal(true);
    tabbs = new JTabbedPane();
    // the XML tab shows the item's current serialized form
    tabbs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Index 2 is the XML tab, the third one added below. Its text is rebuilt from the item
        // each time it is selected, so unapplied edits there are lost when the user switches away
        // and back.
        if(tabbs.getSelectedIndex() == 2) {
          XMLNode node = new XMLNode(item.getClass().getSimpleName());
          node.setAttribute("xmlns:qtafi", "http://localhost/qtafi3");
          item.write(node);
          StringBuffer sb = new StringBuffer();
          node.serialize(sb);
          xmleditor.setText(sb.toString());
        }
      }
    });
    // Created after the listener is registered but before any tab is added. The listener only
    // touches it at index 2, which cannot be selected until all three tabs exist.
    xmleditor = new CodebookEditor();
    xmleditor.setText("empty");
    
    JPanel buttonpanel = new JPanel();
    buttonpanel.setLayout(new BoxLayout(buttonpanel, BoxLayout.LINE_AXIS));
    buttonpanel.setBorder(new EmptyBorder(5,5,5,5));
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
    
    // The item supplies its own property panel, which is told about this dialog before it is
    // placed in the first tab.
    props = (PropertyGUI) item.getPropertyDialog();
    props.setPropertyDialog(this);
    filters = new FilterPropertyGUI(item);
    
    tabbs.add("Properties", props);
    tabbs.add("Filter", filters);
    tabbs.add("XML", xmleditor);
    
    add(tabbs,BorderLayout.CENTER);
    
    add(buttonpanel, BorderLayout.SOUTH);
    DialogUtil.centerDialog(this);
    setVisible(true);
  }
  public void actionPerformed(ActionEvent ae) {
    // The XML tab bypasses both property panels, so changes made on the other tabs and not yet
    // applied are neither saved nor cancelled here.
    if(tabbs.getSelectedIndex() == 2) {
      if(ae.getSource().equals(okbutton)) {
        SimpleXML sx = new SimpleXML();
        String xml = xmleditor.getText();
        try {
          // Text that does not parse (the parser has shown "Parse Error") leaves the item as it
          // was and the dialog open. A read failure is printed and also leaves the dialog open
          // without firing the "structure" event.
          XMLNode node = sx.parse(new StringBuffer(xml));
          if(node == null) return;
          item.read(node);
        } catch(Exception e) { e.printStackTrace(); return; }
        // The dialog is hidden before the event fires, which carries the edited XML as its new
        // value and this dialog as its source.
        setVisible(false);
        item.firePropertyChangeEvent(new SpecificPropertyChangeEvent(item,"structure",xml,null,this));
        return;
      }
      if(ae.getSource().equals(cancelbutton)) {
        setVisible(false);
        return;
      }
      // Apply keeps the dialog open and rebuilds the Properties tab from the item just read. Text
      // that does not parse leaves the item as it was.
      if(ae.getSource().equals(applybutton)) {
        SimpleXML sx = new SimpleXML();
        String xml = xmleditor.getText();
        try {
          XMLNode node = sx.parse(new StringBuffer(xml));
          if(node == null) return;
          item.read(node);
          item.firePropertyChangeEvent(new SpecificPropertyChangeEvent(item,"structure",xml,null,this));
          // The item has just been re-read, so a new property panel is built from it and replaces
          // the old one in the first tab.
          props = (PropertyGUI) item.getPropertyDialog();
          tabbs.setComponentAt(0, props);
        } catch(Exception e) { e.printStackTrace(); }
        return;
      }
      return;
    }
    
    // Both panels receive the same call, the properties panel first and then the filters. Only OK
    // and Cancel close the dialog; Apply leaves it open.
    if(ae.getSource().equals(okbutton)) {
      props.ok();
      filters.ok();
      setVisible(false);
    } else if(ae.getSource().equals(cancelbutton)) {
      props.cancel();
      filters.cancel();
      setVisible(false);
    } else if(ae.getSource().equals(applybutton)) {
      props.apply();
      filters.apply();
    }
  }
}
