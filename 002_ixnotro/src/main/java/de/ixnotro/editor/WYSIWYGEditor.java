/*
 * Editor tab that shows the shared QtafiClient codebook twice: as rendered HTML on the left, and
 * as a QuestionnaireTree with a move/delete/properties toolbar on the right. Selection flows both
 * ways. A tree click scrolls the HTML to the item, and selectionChanged selects the item's tree
 * path as a FlaggedTreePath, so no scroll is sent back. The editor listens for property changes on
 * the selected item and its parent. The codebook is fetched from the server when the tab activates
 * in status INITED and posted back by upload; it can also be opened from and saved to UTF-8 XML
 * files.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.Activatable;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Element;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class WYSIWYGEditor  extends TabPanel implements ItemListener,
		TreeSelectionListener, PropertyChangeListener, Activatable, ChangeListener
{
	private JSplitPane splitpanel;
	private HTMLEditor html;
	private QuestionnaireTree questionnairetree;
	/**
	 * Item currently selected; this editor is registered as property listener on it and on its
	 * parent, and both registrations move whenever the selection changes.
	 */
	private FormItem currentItem;
	private TreeToolbar treetoolbar;
	
	
	public WYSIWYGEditor()
	{
		super();
		splitpanel=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		html=new HTMLEditor();
		questionnairetree=new QuestionnaireTree();
		treetoolbar=new TreeToolbar();
		setLayout(new BorderLayout());
		splitpanel.setOneTouchExpandable(true);
		// Each codebook change event calls stateChanged, which resets status to INITED and fetches
		// the codebook again from the server.
		QtafiClient.codebook.addChangeListener(this);
		add(splitpanel,BorderLayout.CENTER);
		html.addItemListener(this);
		questionnairetree.addTreeSelectionListener(this);
		JPanel treepanel=new JPanel(new BorderLayout());
		treepanel.add(treetoolbar,BorderLayout.NORTH);
		treepanel.add(new JScrollPane(questionnairetree),BorderLayout.CENTER);
		JScrollPane scp=new JScrollPane(html);
		scp.setPreferredSize(new Dimension(500,600));
		splitpanel.setLeftComponent(scp);
		splitpanel.setRightComponent(treepanel);
		// A proportional location of 0.8 gives the HTML side 80 percent of the split width.
		splitpanel.setDividerLocation(0.8);
		splitpanel.repaint();
	}
	
	public FormItem getSelectedItem()
	{
		return currentItem;
	}
	
	
	
	public String getTitle()
	{
		// CHANGED is set by changed(), so the asterisk appears after any edit, refresh or open.
		return "View"+ (((status == CHANGED) ? " *" : ""));
	}
	
	public void clear()
	{
		// Empties the shared codebook and rebuilds both views; refresh leaves the tab marked
		// changed.
		QtafiClient.codebook.clear();
		refresh();
	}
	
	public void undo()
	{
		html.undo();
	}

	public void redo()
	{
		html.redo();
	}
	
	public void open()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml","XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res=chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION)
		{
			BufferedReader in = null;
			try
			{
				File f=chooser.getSelectedFile();
				// The chosen folder becomes the starting directory for the next open or save
				// dialog.
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				in = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
				StringBuffer sb=new StringBuffer();
				String line=null;
				while ((line = in.readLine())!=null)
				{
					// Line separators are kept, so deserialize receives the file content with its
					// original line breaks.
					sb.append(line).append('\n');
				}
				// The whole file content goes to the shared codebook, and refresh then rebuilds
				// tree and HTML from it.
				QtafiClient.codebook.deserialize(sb);
				refresh();
			}
			catch(Exception ex)

			{
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "The file could not be opened: " + ex.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
				if (in != null)
					try { in.close(); } catch (Exception e) { }
			}

		}
	}
	
	public void save()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml","XML-File");
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
	    if (res == JFileChooser.APPROVE_OPTION)
        {
		    try
		    {
	            File f = chooser.getSelectedFile();
		    	QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
	    	    FileOutputStream fos = new FileOutputStream(f);
                OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
			    // Written as UTF-8, the encoding open reads with. Status is not touched here, so a
			    // saved tab keeps its unsaved mark.
			    StringBuffer sb=QtafiClient.codebook.serialize();
			    writer.write(sb.toString());
			    writer.flush();
			    writer.close();
		    }
		    catch(Exception ex)
		    {
			    ex.printStackTrace();
			    JOptionPane.showMessageDialog(this, "The file could not be saved: " + ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		    }
        }
	}
    
    public void upload() {
        // Runs later on the event thread; an empty codebook is not posted at all.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
    			if( QtafiClient.codebook.getChildCount() == 0)
    				return;
                XMLSocket s = new XMLSocket(QtafiClient.host,
                        QtafiClient.file);
                Map<String,String> v = new HashMap<String,String>();
                v.put("requestAction", "postFile");
                v.put("value",EditorPanel.QUESTIONNAIRE);
                v.put("filename", EditorPanel.QUESTIONNAIRE);
                v.put("__name", QtafiClient.name);
                v.put("__project", QtafiClient.project);
	            v.put("__id", QtafiClient.id);
                SimpleXML sx = new SimpleXML();
			    // The body is a qtafi root holding one codebook element that the codebook writes
			    // itself into, the same shape activate reads back with getFirst("codebook").
			    XMLNode root=new XMLNode("qtafi");
			    root.setAttribute("xmlns:qtafi","http://localhost/qtafi3");
			    XMLNode cb=new XMLNode("codebook");
				root.append(cb);
			    QtafiClient.codebook.write(cb);
			    StringBuffer ss=sx.serialize(root);
			    Response res = s.postRequest(v,ss);
                System.out.print("Post " + EditorPanel.QUESTIONNAIRE + "..."+ res.toString()+"\n");
                // A failed post leaves the tab changed, so the title keeps its unsaved mark.
                if (!res.getMessage().equals("ok"))
                    return;
                status = SAVED;
			    notifyTabListener();
                } });
    }

    public void reload()
    {
	    status=INITED;
	    activate();
    }
    
    public void activate() {
    	// Only status INITED fetches from the server. Any other status re-renders the in-memory
    	// codebook, and refresh() sets status to CHANGED.
    	if (status != INITED) 
        {
    		refresh();
            return;
        }
        // Fetches the questionnaire with the same name, id and project fields that upload sends. A
        // response without a codebook element leaves the in-memory codebook unchanged, yet it
        // still counts as loaded.
        SwingUtilities.invokeLater(new Runnable() { public void run() { 
                XMLSocket s = new XMLSocket(QtafiClient.host,
                        QtafiClient.file);
                Map<String,String> v = new HashMap<String,String>();
                v.put("requestAction", "getFile");
                v.put("value",EditorPanel.QUESTIONNAIRE);
	            v.put("__name", QtafiClient.name);
	            v.put("__id", QtafiClient.id);
	            v.put("__project", QtafiClient.project);
                Response res = s.postRequest(v);
                
                System.out.print("Load " + EditorPanel.QUESTIONNAIRE + "..."+ res.toString()+"\n");
                boolean loaded = false;
                try
                {
				    SimpleXML sx = new SimpleXML();
                    XMLNode root=sx.parse((StringBuffer)res.getContent());
                    XMLNode cb=root.getFirst("codebook");
                    if (cb != null)
                        QtafiClient.codebook.read(cb);
                    loaded = true;
                } catch(Exception e) { e.printStackTrace(); }

            	// Both views are rebuilt even when parsing failed, and they show whatever the
            	// codebook held before.
            	questionnairetree.setRoot(QtafiClient.codebook);
            	StringBuffer ht=new StringBuffer();
                QtafiClient.codebook.format(ht);
                html.render(ht.toString());
                
                
                // Set to 1 only when the load succeeded, so a failed load is asked for again.
                if (loaded)
                    status = LOADED;
        }});
	}
	
	public void passivate() { }
	
	
	/**
	 * Selects and reveals the changed item's root-first tree path, re-renders only that item's
	 * HTML element and marks the tab changed.
	 */
	public void itemChanged(FormItem i)
	{
		LinkedList<FormItem> v = new LinkedList<FormItem>();
		// The path is built from the changed item i. addFirst makes it root-first, e.g. item
		// under group under codebook gives [codebook, group, item].
		FormItem n = i;
		while (n != null)
		{
			v.addFirst(n);
			n = (FormItem)n.getParent();
		}
		// A plain TreePath, unlike the FlaggedTreePath in selectionChanged, makes valueChanged
		// also scroll the HTML view to this item.
		TreePath tp = new TreePath(v.toArray());
		questionnairetree.setSelectionPath(tp);
		questionnairetree.scrollPathToVisible(tp);
		html.reloadElement(i);
		changed();
	}
	
	public void changed()
	{
		status=CHANGED;
		notifyTabListener();
		repaint();
	}
	
	public void modelChanged(TreeNode n)
	{
		questionnairetree.changed(n);
		changed();
	}
	
	public void reloadElement(FormItem fi)
	{
		html.reloadElement(fi);
	}
	
	/**
	 * Rebuilds the tree and the HTML from the whole codebook and leaves status CHANGED.
	 */
	public void refresh()
	{
		int caret=html.getCaretPosition();
		int itemid=-1;
		if (currentItem != null)
			itemid=currentItem.getIdentity();
		questionnairetree.setRoot(QtafiClient.codebook);
		StringBuffer ht=new StringBuffer();
		QtafiClient.codebook.format(ht);
		html.render(ht.toString());
		changed();
	}

	 /**
	  * On each tree selection, moves the property listeners from the old item and its parent to
	  * the new ones. It scrolls the HTML view unless the path came from selectionChanged, and
	  * updates the toolbar buttons.
	  */
	 public void valueChanged(TreeSelectionEvent e)
	 {
		 if (e.getSource() == null)
			 return;
		 TreePath path = ((JTree)e.getSource()).getSelectionPath();
		 if (path == null)
		 {
			 treetoolbar.selectionchanged(null);
			 return;
		 }
		 TreeNode tt=(TreeNode)((JTree)e.getSource()).getSelectionPath().getLastPathComponent();
	     // Registrations are swapped only when the selected node differs from currentItem, so
	     // reselecting the current item leaves them as they are.
	     if (!tt.equals(currentItem)) { 
	    	 
	    	if (currentItem != null) {
	    		currentItem.removePropertyChangeListener(this);
	    		if (currentItem.getParent() != null)
	    			((FormItem)currentItem.getParent()).removePropertyChangeListener(this);
	    	}    
	    	((FormItem)tt).addPropertyChangeListener(this);
	    	if (tt.getParent() != null)
	    		((FormItem)tt.getParent()).addPropertyChangeListener(this);
	     }
    	     
        currentItem = (FormItem)tt;
        if (currentItem == null)
        {
       	 treetoolbar.selectionchanged(null);
       	 return;
        }
        // selections made from the HTML view arrive as FlaggedTreePath and need no scrolling
        if (!(path instanceof FlaggedTreePath))
        try {
        	html.scrollToReference(currentItem);
        	
        }
        catch(Exception ex)
        {
        }
       	 
        if (questionnairetree.getSelectionPath() == null)
        	return;
        Object o=questionnairetree.getSelectionPath().getLastPathComponent();
        if (((FormItem)o) == null)
        {
       	 return;
        }
        treetoolbar.selectionchanged(currentItem);
    	notifyTabListener();
	}
	 
	 /**
	  * Reverse direction of valueChanged: the given item becomes current with the same listener
	  * swap, and its root-first path is selected in the tree as a FlaggedTreePath. A null item is
	  * ignored.
	  */
	 public void selectionChanged(FormItem i)
	 {
		 if (i == null)
			 return;
		 if (!i.equals(currentItem))
		 { 
	    	if (currentItem != null) {
	    		currentItem.removePropertyChangeListener(this);
	    		if (currentItem.getParent() != null)
	    			((FormItem)currentItem.getParent()).removePropertyChangeListener(this);
	    	}   
	    	i.addPropertyChangeListener(this);
	    	if (i.getParent() != null)
	    		((FormItem)i.getParent()).addPropertyChangeListener(this);
	     }
		 currentItem=i;
		 LinkedList<FormItem> v = new LinkedList<FormItem>();
		 FormItem n = currentItem;
		 while (n != null)
		 {
			 v.addFirst(n);
			 n = (FormItem)n.getParent();
		 }
		 FlaggedTreePath tp = new FlaggedTreePath(v.toArray());
		 questionnairetree.setSelectionPath(tp);
		 questionnairetree.scrollPathToVisible(tp);
		 treetoolbar.selectionchanged(currentItem);
	}
	 
	 /**
	  * Marker type only: valueChanged checks for it and skips scrolling the HTML view back to an
	  * item selected from there.
	  */
	 class FlaggedTreePath extends TreePath
	 {
		 FlaggedTreePath(Object[] p)
		 {
			 super(p);
		 }
	 }
	
	public void propertyChange(PropertyChangeEvent e)
	{
		// Events whose propagation id is a text Element skip the HTML reload; the tree node of the
		// event source is reloaded for every event.
		if (!(e.getPropagationId() instanceof Element))
    	    html.reloadElement((FormItem)e.getSource());
    	((DefaultTreeModel)questionnairetree.getModel()).reload((FormItem)e.getSource());
	}
	
	public void stateChanged(ChangeEvent ce)
	{
		reload();
	}
	
	
	/**
	 * Toolbar acting on currentItem. selectionchanged disables all four buttons when there is no
	 * selection or the item has no parent. Otherwise it enables up and down only as far as the
	 * item allows.
	 */
	class TreeToolbar extends JToolBar implements ActionListener
	{
		JButton bup,bdown,bdel,bprops;
		TreeToolbar()
		{
			super();
			bup=new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/moveUp.gif")));
			bdown=new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/moveDown.gif")));
			bdel=new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/delete.gif")));
			bprops=new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));
			setFloatable(false);
			bup.addActionListener(this);
			bdown.addActionListener(this);
			bdel.addActionListener(this);
			bprops.addActionListener(this);
			bup.setToolTipText("Moves the selected item upwards");
			bdown.setToolTipText("Moves the selected item downwards");
			bdel.setToolTipText("Deletes the selected item");
			bprops.setToolTipText("Shows the property dialog");
			add(bup);
			add(bdown);
			add(bdel);
			add(bprops);
		}
		
		public void selectionchanged(FormItem  item)
		{
			if (item != null && item.getParent() != null)
			{
				bdown.setEnabled(item.canMoveDown());
				bup.setEnabled(item.canMoveUp());
				bdel.setEnabled(true);
				bprops.setEnabled(true);
			}
			else
			{
				bdown.setEnabled(false);
				bup.setEnabled(false);
				bdel.setEnabled(false);
				bprops.setEnabled(false);
			}
		}
		
		/**
		 * Dispatches by button identity: move up, move down and delete act on the FormItem itself,
		 * and the properties button opens a PropertyDialog for the current item.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			if (ae.getSource().equals(bup))
			{
				currentItem.moveUp();
			}
			else
				if (ae.getSource().equals(bdown))
				{
					currentItem.moveDown();
				}
				else
					if (ae.getSource().equals(bdel))
					{
						FormItem pi = (FormItem)currentItem.getParent();
						currentItem.remove();
					}
					else
						if (ae.getSource().equals(bprops))
						{
							new PropertyDialog(currentItem);
						}
		}
	}
}
