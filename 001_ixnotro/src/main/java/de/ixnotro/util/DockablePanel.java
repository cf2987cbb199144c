package de.ixnotro.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.docking.defaults.AbstractDockable;

/**
 * A panel implementation for documents that can be docked to the
 * document area.
 */
public class DockablePanel extends JPanel {

	/** The name of the panel showed on titlebar and dock */
	private String title = "";

	/** The dockable implementation */
    private Dockable dockableImpl;

    /** The titlebar showing the name of the panel */
    private JLabel titlebar;

    /**
     * Creates a DockablePanel with a given title name
     * @param tit the title of the panel
     */
    public DockablePanel(String tit) {
    	super(new BorderLayout());
    	title = tit;
    	titlebar = new JLabel(title);
    	titlebar.setFont(new Font("Arial",Font.BOLD,12));
    	titlebar.setOpaque(true);
        titlebar.setBackground(new Color(200,221,242));
        titlebar.setForeground(Color.BLACK);
        add(titlebar, BorderLayout.NORTH);
        setBorder(new LineBorder(Color.BLUE));
    	
    	dockableImpl = new DockableImpl();
    	DockingManager.registerDockable(this,title);
    }

    /**
     * Returns the title of this dockable component.
     * @return The title of this dockable component
     */
    public String getTitle(){
    	return title;
    }
    
    /**
     * Set a new title of the dockable component.
     * @param newTitle
     */
    public void setTitle(String newTitle){
    	this.title = newTitle;
    	titlebar.setText(newTitle);
    	((AbstractDockable) dockableImpl).setTabText(newTitle);
    }
    
    /**
     * The method positioning the titlebar of this dockable component
     */
    @Override
    public void doLayout() {
        Insets in = getInsets();
        titlebar.setBounds(in.left, in.top,
                getWidth()-in.left-in.right, 25);
        super.doLayout();
    }

    /**
     * Returns the dockable implementation of this component.
     * @return the dockable implementation
     */
    public Dockable getDockable(){
    	return dockableImpl;
    }

    /**
     * The private inner class implementing the dockable interface
     */
    private class DockableImpl extends AbstractDockable{
    	
    	/**
    	 * The Constructor adding the titlebar of the panel as drag sources 
    	 */
    	private DockableImpl(){
    		super("dockable." + getTitle());
    		getDragSources().add(titlebar);
    		setTabText(getTitle());
    	}

    	/** 
    	 * Return this panel to be docked
    	 */
    	public Component getComponent() {
    		return DockablePanel.this;
    	}
    }

}
