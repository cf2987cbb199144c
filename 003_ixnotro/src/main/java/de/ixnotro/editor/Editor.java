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

/**
 * Questionnaire Editor Subpanel
 *
 */
public class Editor extends TabPanel implements ItemListener,TreeSelectionListener,PropertyChangeListener,Activatable,ChangeListener
{	
	private JSplitPane splitpanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	/**
	 * The HTML per line preview panel 
	 */
	private HTMLEditor html = new HTMLEditor(); 
	/**
	 * The qtree panel
	 */
	private QuestionnaireTree questionnairetree = new QuestionnaireTree();	
	private FormItem currentItem;	
	
	/**
	 * Editor toolbar for modification of the qtree
	 */
	private TreeToolbar treetoolbar = new TreeToolbar();	
	
	/**
	 * Constructor
	 */
	public Editor()
	{
		//panel layout and composition
		setLayout(new BorderLayout());		
		splitpanel.setOneTouchExpandable(true);
		// Any codebook change rebuilds tree and preview through stateChanged.
		QtafiClient.codebook.addChangeListener(this);
		add(splitpanel,BorderLayout.CENTER);
						
		//preview listens to select item events
		html.addItemListener(this);		
		questionnairetree.addTreeSelectionListener(this);
		JPanel treepanel = new JPanel(new BorderLayout());
		treepanel.add(treetoolbar,BorderLayout.NORTH);
		treepanel.add(new JScrollPane(questionnairetree),BorderLayout.CENTER);
		JScrollPane scp = new JScrollPane(html);
		scp.setPreferredSize(new Dimension(500,600));
		// Preview on the left, tree with its toolbar on the right, with the preview at 80% of the
		// width.
		splitpanel.setLeftComponent(scp);
		splitpanel.setRightComponent(treepanel);
		splitpanel.setDividerLocation(.8);
		splitpanel.repaint();
		
	}
	
	public FormItem getSelectedItem()
	{
		return currentItem;
	}
	
	public String getTitle()
	{		
		// Status CHANGED marks unsaved changes with a star in the tab title.
		return "View"+(status==CHANGED?" *":"");
	}

	/**
	 * Clear questionnaire
	 */
	public void clear()
	{								
		QtafiClient.codebook.clear();
		// The selected item is gone as well, so new items go to the root again.
		currentItem = null;
		reload();
	}
	
	/**
	 * Undo last editor action
	 */
	public void undo()
	{						
		html.undo();
	}
	
	/**
	 * Redo last editor action
	 */
	public void redo()
	{		
		html.redo();
	}
	
	public void open()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");		
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showOpenDialog(null);
        if (res==JFileChooser.APPROVE_OPTION) 
        {
        	try
			{   				        		
    	        File f = chooser.getSelectedFile();        	
    	        //keep default path
    	        QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();		    		    				    		
				// readLine drops line terminators, so each line break is appended again before
				// the document reaches deserialize.
				while((line = in.readLine())!=null)
					sb.append(line).append('\n');
				in.close();
				QtafiClient.codebook.deserialize(sb);				
				reload();
			}
        	catch(Exception ex)
			{
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "The file could not be opened: " + ex.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
			}        	
        }		
	}	
			
	public void save()
	{
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.addExtension("xml", "XML-File");		
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showSaveDialog(null);
        if (res==JFileChooser.APPROVE_OPTION) 
        {
        	try
			{         		
    	        File f = chooser.getSelectedFile();        	                        
    	        QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
    	        FileOutputStream fos = new FileOutputStream(f);
    	        // UTF-8, matching the encoding open reads with.
    	        OutputStreamWriter writer = new OutputStreamWriter(fos,"UTF-8");
    	        writer.write(QtafiClient.codebook.serialize().toString());    	       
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
	
	/**
	 * Upload questionnaire to server
	 */
	public void upload()
	{				
		//post questionnaire to server
		SwingUtilities.invokeLater(
		new Runnable()
		{		
			public void run()
			{
				//empty questionnaires are not allowed
				if (QtafiClient.codebook.getChildCount()==0)
					return;				
				XMLSocket s = new XMLSocket(QtafiClient.host,QtafiClient.file);
				//payload for posting
				Map<String,String> v = new HashMap<String,String>();
				v.put("requestAction","postFile");
				v.put("value",".questionnaire");
				// Uses the same name that activate requests with getFile, so an upload is what a
				// later load fetches.
				v.put("filename",".questionnaire");
				v.put("__name", QtafiClient.name);
				v.put("__project", QtafiClient.project);
				v.put("__id", QtafiClient.id);
				//write XML header and text body
				SimpleXML sx = new SimpleXML();
				XMLNode root =  new XMLNode("qtafi");
				root.setAttribute("xmlns:qtafi","http://localhost/qtafi3");
				// activate reads back the first codebook child of this root element.
				XMLNode cb = new XMLNode("codebook");
				root.append(cb);
				QtafiClient.codebook.write(cb);		    		
				//post document to server
				Response res = s.postRequest(v,sx.serialize(root));
				QtafiClient.out.write("Post questionnaire..."+res.toString()+"\n");				
				// A failed post leaves the tab changed, so the title keeps its unsaved mark. A good
				// one drops it.
				if (!res.getMessage().equals("ok"))
					return;
				status = SAVED;
				notifyTabListener();
			}
		});		
	}
	
	public void activate()
	{				
		// Status INITED means nothing has been loaded from the server yet. Any other status keeps the
		// local working copy rather than overwriting it with the server version.
		if (status !=INITED )
		{							
			//reload current working copy
			reload();
			return;				
		}	
		SwingUtilities.invokeLater(
		new Runnable()
		{			
			public void run()
			{				
				XMLSocket s = new XMLSocket(QtafiClient.host,QtafiClient.file);
				//payload for posting
				Map<String,String> v = new HashMap<String,String>();								
				v.put("requestAction","getFile");
				v.put("value",".questionnaire");
				v.put("__name", QtafiClient.name);
				v.put("__id", QtafiClient.id);
				v.put("__project", QtafiClient.project);
				//load document from server
				Response res = s.postRequest(v);				
				QtafiClient.out.write("Load questionnaire..."+res.toString()+"\n");												
				boolean loaded = false;
				try
				{
					SimpleXML sx = new SimpleXML();
					XMLNode root = sx.parse((StringBuffer)res.getContent());
					XMLNode cb = root.getFirst("codebook");
					// A response without a codebook element leaves the codebook as it was. The
					// tree and preview are still rebuilt from it.
					if (cb!=null)
						QtafiClient.codebook.read(cb);
					loaded = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();						
				}
				//update the questionnaire tree model
				questionnairetree.setRoot(QtafiClient.codebook);
				StringBuffer ht = new StringBuffer();
				QtafiClient.codebook.format(ht);
				html.render(ht.toString());
				// Once loaded, later activations only reload locally; after a failed load the next
				// activation asks the server again.
				if (loaded)
					status = LOADED;
			}
		});
	}

	public void passivate()
	{
	}
	
	/**
	 * The html Editor may input changes to the questionnaire 
	 */
	public void itemChanged(FormItem i)
	{		
		//create treepath starting at root
		LinkedList v = new LinkedList();
		// Walks up to the root, adding each item at the front, so the path starts at the root as
		// TreePath requires.
		FormItem n = i;
		while (n!=null)
		{
			v.addFirst(n);
			n = (FormItem)n.getParent();
		}		
		TreePath tp = new TreePath(v.toArray());		
		questionnairetree.setSelectionPath(tp);					
		questionnairetree.scrollPathToVisible(tp);
		html.reloadElement(i);
		changed();
	}
	
	public void changed()
	{
		status = CHANGED;
		//update tab title
		notifyTabListener();			
		repaint();
	}
	
	/**
	 * Mark the questionnaire as changed and reload tree
	 */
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
	 * Reload the questionnaire tree and view from the codebook
	 */
	public void reload()
	{							
		html.getCaretPosition();			
		int itemid = -1;							
		if (currentItem!=null)
			itemid = currentItem.getIdentity();
		questionnairetree.setRoot(QtafiClient.codebook);
		StringBuffer ht = new StringBuffer();		
		QtafiClient.codebook.format(ht);			
		html.render(ht.toString());			
		// Ends in changed(), so every reload, including after clear and open, marks the
		// questionnaire as modified.
		changed();		
	}
	
	public void valueChanged(TreeSelectionEvent e)
	{
		if (e.getSource()==null)
			return;
		TreePath path = ((JTree)e.getSource()).getSelectionPath();
		//nothing selected, disable editor toolbar
		if (path==null)
		{
			// An empty selection disables the toolbar but leaves currentItem as it was.
			treetoolbar.selectionchanged(null);
			return;
		}			
		TreeNode tt = (TreeNode)((JTree)e.getSource()).getSelectionPath().getLastPathComponent();
					
		//re-register listeners only when the selection changes
		if (!tt.equals(currentItem))
		{
			//remove listeners from previous nodde
			if (currentItem!=null)
			{
				// Listeners sit on both the selected item and its parent, so changes to either
				// refresh the tree and preview. They must be removed from both, or the old nodes
				// keep sending events.
				currentItem.removePropertyChangeListener(this);
				if (currentItem.getParent()!=null)
				{
					((FormItem)currentItem.getParent()).removePropertyChangeListener(this);
				}
			}
			//add listeners for new node
			((FormItem)tt).addPropertyChangeListener(this);
			if (tt.getParent()!=null)
				((FormItem)tt.getParent()).addPropertyChangeListener(this);
		}
		
		// Assigned even when the selection is unchanged. Listeners are only re-registered on an
		// actual change.
		currentItem = ((FormItem)tt);				
		//null items are not selectable
		if(currentItem==null)
		{
			treetoolbar.selectionchanged(null);
			return;
		}			
		//scroll to selection node
		if (!(path instanceof FlaggedTreePath))
			try
			{
				// Paths set by selectionChanged are FlaggedTreePaths, so only selections made in
				// the tree scroll the preview. Scrolling failures are ignored, and the toolbar and
				// tab title are still updated below.
				html.scrollToReference(currentItem);				 
			}
			catch(Exception ex)
			{					
			}
		if (questionnairetree.getSelectionPath()==null)
			return;
		if ((FormItem)questionnairetree.getSelectionPath().getLastPathComponent()==null)
			return;
		treetoolbar.selectionchanged(currentItem);
		notifyTabListener();			
	}
	
	public void selectionChanged(FormItem i)
	{
		// A null item is ignored and the current selection is kept.
		if (i==null)
			return;
		//update global selection
		if (!i.equals(currentItem))
		{
			//remove listeners from previous nodde
			if (currentItem!=null)
			{
				currentItem.removePropertyChangeListener(this);
				if (currentItem.getParent()!=null)
				{
					((FormItem)currentItem.getParent()).removePropertyChangeListener(this);
				}
			}
			//add listeners for new node
			i.addPropertyChangeListener(this);
			if (i.getParent()!=null)
				((FormItem)i.getParent()).addPropertyChangeListener(this);
		}
		currentItem = i;	
		
		//create treepath starting at root
		LinkedList v = new LinkedList();
		// Same root-first path construction as in itemChanged.
		FormItem n = currentItem;
		while (n!=null)
		{
			v.addFirst(n);
			n = (FormItem)n.getParent();
		}			
		//flagged path keeps the tree selection from scrolling the preview
		FlaggedTreePath tp = new FlaggedTreePath(v.toArray());	
		questionnairetree.setSelectionPath(tp);								
		questionnairetree.scrollPathToVisible(tp);			
		treetoolbar.selectionchanged(currentItem);				
	}
		
	/**
	 * Adds nothing to TreePath. Its type alone marks a selection that came from the preview, so
	 * valueChanged does not scroll the preview back to it.
	 */
	class FlaggedTreePath extends TreePath
	{
		FlaggedTreePath(Object[] p)
		{
			super(p);
		}
	}
	
	
	/**
	 * Bean properties emit a property change event
	 * propign. this to the tree view and the code view
	 */
	public void propertyChange(PropertyChangeEvent e)
	{	
		//propagation id = null - changes from outside
		if (!(e.getPropagationId() instanceof Element))
			html.reloadElement((FormItem)e.getSource());		
		((DefaultTreeModel)questionnairetree.getModel()).reload((FormItem)e.getSource());
	}
	
	/**
	 * Listen to changes on the documentmodel
	 */
	public void stateChanged(ChangeEvent ce)
	{		
		reload();
	}
	
	/**
	 * Editor Tree toolbar
	 */		
	class TreeToolbar extends JToolBar implements ActionListener
	{
		JButton bup = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/moveUp.gif")));
		JButton bdown = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/moveDown.gif")));
		JButton bdel = new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/delete.gif")));
		JButton bprops =new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/properties16.gif")));;
		
		TreeToolbar()
		{
			setFloatable(false);
			bup.addActionListener(this);
			bdown.addActionListener(this);
			bdel.addActionListener(this);			
			bprops.addActionListener(this);
			bup.setToolTipText("Moves the selected item upwards");
			bdown.setToolTipText("Moves the selected item downwards");
			bdel.setToolTipText("Deletes the selected item");
			bprops.setToolTipText("Shows the property dialog");
			add(bup);add(bdown);add(bdel);add(bprops);
		}
		
		public void selectionchanged(FormItem item)
		{
			// The root item has no parent and cannot be moved, deleted or edited. With no
			// selection all buttons are disabled.
			if (item!=null && item.getParent()!=null)
			{
				// Move buttons follow the item's own position checks.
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
		
		public void actionPerformed(ActionEvent ae)
		{			
			// All actions apply to currentItem. The buttons are only enabled while it has a
			// parent.
			if (ae.getSource().equals(bup))
			{				
				currentItem.moveUp();				
				// The move reloads the tree, which drops the selection: the moved item is selected again.
				selectionChanged(currentItem);
			}
			else if (ae.getSource().equals(bdown))
			{								
				currentItem.moveDown();				
				selectionChanged(currentItem);
			}
			else if (ae.getSource().equals(bdel))
			{							
				FormItem pi = (FormItem)currentItem.getParent();
				currentItem.remove();
			}
			else if (ae.getSource().equals(bprops))
			{										
				new PropertyDialog(currentItem);				
			}
		}
	}		
}
