/*
 * Extends the standard Swing HTML editor kit with its own document, view factory and clipboard
 * actions. The nested Factory picks a view for each element: IMG elements whose "imageid" names an
 * image stored through putImage get an HTMLImage, and INPUT elements of type button, submit, radio
 * or import get the custom views below. Every other element goes to the inherited HTMLFactory.
 * Images are looked up only when a view is created, so an image must be registered before the
 * document holding its tag is laid out. Paste is replaced by an action that inserts clipboard text
 * as one line.
 */
package de.ixnotro.util.html;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.editor.HTMLEditor;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

public class AdvancedEditorKit  extends HTMLEditorKit{
	
	/**
	 * Maps the "imageid" attribute value to a preloaded image; it is shared by every Factory this
	 * kit creates.
	 */
	private Hashtable<String, Image> images = new Hashtable<String, Image>();
	
	public AdvancedEditorKit(){
		//We make slight adjustments to the supplied actions:
		Action[] actions =  getActions();
		for(int i =0;i<actions.length;i++){
			Action a = actions[i];
			if(a.getValue("Name").equals("paste-from-clipboard")) actions[i] = new Paster();
		}	
	}

	@Override
	public Action[] getActions() {
			// Starts from the inherited actions and swaps two of them by their Action.NAME value.
			// Fresh Paster and Copyer instances are built on each call, and all other actions are
			// returned unchanged.
			Action[] actions =  super.getActions();
			for(int i =0;i<actions.length;i++){
				Action a = actions[i];
				if(a.getValue("Name").equals("paste-from-clipboard")) actions[i] = new Paster();
				else if(a.getValue("Name").equals("copy-to-clipboard")) actions[i] = new Copyer();
			}
		return actions;
	}

	@Override
	public Document createDefaultDocument() {
		  StyleSheet styles = getStyleSheet();
		  // Chains the kit's stylesheet into a new per-document sheet, so rules a document adds do
		  // not change the sheet other documents share.
		  StyleSheet ss = new StyleSheet();
		  ss.addStyleSheet(styles);
		  AdvancedHTMLDocument doc = new AdvancedHTMLDocument(ss);
		  doc.setParser(getParser());
		  // Priority 4 loads the document asynchronously, and a threshold of 100 makes the parser
		  // buffer that many tokens before each insert.
		  doc.setAsynchronousLoadPriority(4);
		  doc.setTokenThreshold(100);
		  return doc;
	}	
	
	public void putImage(String id, Image image) {
		images.put(id, image);
	}
	
	public ViewFactory getViewFactory() {
		// A new factory is built on every call, but all of them read the same images table.
		return new Factory();
	}	
	
	
	class Factory extends HTMLFactory {
		
		
		
		public View create (Element elem){
			// The element's tag comes from NameAttribute and decides the branch. For example, <img
			// imageid="logo"> with "logo" registered gets an HTMLImage, while an unregistered id
			// falls back to the inherited image view.
			Object tagName = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if (tagName.equals( HTML.Tag.IMG )) {
				//Handle an image
				if ( elem.getAttributes().isDefined("imageid")) {
					// toString is used because an attribute value need not be a String.
					String imgid = elem.getAttributes().getAttribute("imageid").toString();
					if ( images.containsKey(imgid) ) return new HTMLImage( images.get(imgid), elem );
				}
				return super.create( elem );
			} else if( tagName.equals( HTML.Tag.A) ) {
				View v = super.create( elem );
				System.out.println("---->"+v.getClass());
				return v;
			} else if( tagName.equals( HTML.Tag.INPUT ) ){
				//Handle an input tag
				AttributeSet as = elem.getAttributes();
				// The type is matched without regard to case, so "SUBMIT" and "submit" both give a
				// button, and an INPUT with no type uses the default view.
				String type  = (String)as.getAttribute( HTML.Attribute.TYPE );
				if( type == null ) {
					return super.create( elem );
				} else if( type.equalsIgnoreCase( "button" ) ) {
					return new HTMLButtonComponent( elem );
				} else if( type.equalsIgnoreCase( "submit" ) ){
					return new HTMLButtonComponent( elem );
				} else if( type.equalsIgnoreCase("radio") ){
					return new Radio( elem );
				} else if( type.equalsIgnoreCase("import") ) {
					return new ImportView( elem );
				} else return super.create( elem );
			} else return super.create( elem );
		}
			
	}
	
	class Radio extends FormView {
		String item;
		Element element;
		
		public Radio(Element e){
			super( e );
			this.element = e;
			this.item = (String)e.getAttributes().getAttribute("itemid");
		}
		
		/**
		 * The size is fixed at 80 by 27 whatever the component needs, and any other axis value
		 * throws.
		 */
		public float getPreferredSpan(int axis) {
	        switch (axis) {
	        case View.X_AXIS:
	            return 80;
	        case View.Y_AXIS:
	            return 27; 
	        default:
	            throw new IllegalArgumentException("Invalid axis: " + axis);
	        }
	    }
		
		public Component createComponent() {
			return new JRadioButton();
		}
		
	}
	
	class ImportView extends FormView { 
		String itemid;
		FormItem item;
		Element element;
		/**
		 * Resolves the "itemid" attribute against a map that the codebook fills when the view is
		 * built. An unknown id leaves item null, and the Previewer then shows nothing on hover.
		 */
		public ImportView(Element e){
			super( e );
			this.setSize(50, 50);
			this.element = e;
			this.itemid = (String)e.getAttributes().getAttribute("itemid");
 
			HashMap<String, FormItem> items = new  HashMap<String, FormItem>();
			QtafiClient.codebook.collectItems( items );
			item = items.get(itemid);
		}
		
		 
	    @Override
	    public float getPreferredSpan(int axis) {
	        switch (axis) {
	        case View.X_AXIS:
	            return 80;
	        case View.Y_AXIS:
	            return 50; 
	        default:
	            throw new IllegalArgumentException("Invalid axis: " + axis);
	        }
	    }
		
		
		public Component createComponent() {
			 
			return new Previewer(item); 
		}
	}
	
	/**
	 * A small label that pops up a rendered HTML preview of its form item when the pointer enters
	 * it.
	 */
	class Previewer extends JLabel implements MouseListener {
		FormItem item;
		
		public Previewer ( FormItem formItem ) {
			this.setFont(new Font("Arial", Font.PLAIN, 10));
			this.setText("View import");
			
			this.item = formItem;
			this.addMouseListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent arg0) { 
			
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// Without a resolved item there is nothing to format, so no popup appears.
			if (item == null) return;
			JPopupMenu menu = new JPopupMenu();
			JTextPane tp = new JTextPane();
			tp.setContentType("text/html; charset=UTF-8");
			tp.setEditable(false);
			StringBuffer sb = new StringBuffer(); 
			sb.append("<html xlmns:qtafi=\"http://localhost/ixnotro/\" >");
			sb.append("<head>");
			sb.append("<style>");
			sb.append("body { font-family:arial; font-size:10pt }");
			sb.append("h1 { font-size:12pt; }");
			sb.append("h2 { font-size:12pt; }");
			sb.append("h3 { font-size:10pt }");
			sb.append("</style>");
			sb.append("</head>");
			sb.append("<body>\n");
			sb.append("<a name=\"top\" />\n");
			sb.append("<center>");
			// The item writes its own HTML into the buffer, between the centering tags.
			item.format(sb);
			sb.append("</center>");
			sb.append("</body>");
			sb.append("</html>"); 
			tp.setText(sb.toString());
			menu.add(tp);
			// The popup opens at the pointer position, relative to this label.
			menu.show(this, e.getX(), e.getY());
		}

		@Override
		public void mouseExited(MouseEvent arg0) { 
			
		}

		@Override
		public void mousePressed(MouseEvent arg0) {
			
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
			
		}
		
	}
	
	class POP extends JPanel {
		JButton add = new JButton("+");
		JButton rem = new JButton("-");
		POP(Element element){
			// A null layout lets the two 21-pixel buttons be placed by hand, side by side at x=1
			// and x=22 inside the 55-by-23 panel.
			this.setLayout(null);
			this.setSize(55,23);
			add.setBounds( 1,1,21,21 );
			rem.setBounds( 22,1,21,21 );
			this.add(add);
			this.add(rem);
		}
	}
	
	class HTMLButtonComponent extends ComponentView
	            implements ActionListener{

	    String n;

	    /**
	     * The button text comes from the input's VALUE attribute, so a tag without one gives a
	     * button with no text.
	     */
	    public HTMLButtonComponent(Element e){
	        super(e);
	        n = (String)e.getAttributes().getAttribute(
	                                            HTML.Attribute.VALUE);
	    }
	    
	    public Component createComponent(){
	    	JButton b = new JButton(n);
	        b.addActionListener(this);
	    	return b;
	    }

	    public void actionPerformed(ActionEvent a){
	        JOptionPane.showMessageDialog(null,
	                                      "What do you want to happen?",
	                                      "????",
	                                      JOptionPane.WARNING_MESSAGE);
	    }
	}
	
	class EmptyView extends ImageView{
		public EmptyView(Element e){
			super(e); 
			this.setSize(0,0);
		}
		
		/**
		 * Draws nothing and reports itself invisible, so the element takes no visible room.
		 */
		public void paint(Graphics g, Shape a){  } 
		public boolean isVisible(){ return false; }
	}
	
	class Copyer extends CopyAction {
		
	}
	
	class Paster extends PasteAction {
		 /**
		  * The event source must be an HTMLEditor. The cast is outside the try block, so any other
		  * source throws instead of being logged.
		  */
		 public void actionPerformed(ActionEvent ae) {
		       // The source of the event is expected to be the HTMLEditor.
		       HTMLEditor editor = (HTMLEditor)ae.getSource();
		       Clipboard cb = 
		       editor.getToolkit().getSystemClipboard();
		       
		       
		       try {
		             String plainstring = (String)cb.getData(DataFlavor.stringFlavor);
		             
		             
		             if( editor.getSelectedText()!=null ) {
		            		 // Removes the selection by its start offset and the length of its
		            		 // text before the clipboard text is inserted.
		            		 editor.getDocument().remove(editor.getSelectionStart(), editor.getSelectedText().length());
		             }
		             // The regex matches each newline, so "a\nb" becomes "a b"; carriage returns
		             // are left in place.
		             plainstring = plainstring.replaceAll("\\n", " ");
		             System.out.print(plainstring);
		             // The text is inserted with null attributes at the current caret position.
		             editor.getDocument().insertString( editor.getCaretPosition(), plainstring, null);
		       }
		       catch(Exception e) {
		          // A clipboard without string data, or a bad document offset, is printed here and
		          // the paste is dropped.
		          e.printStackTrace();
		       }
	     }
		 
		 public String toString() {
		    return "Paster";
		 }

	}


}
