/*
 * A window that lets the user build two lists of variable names, X on the left and Y on the right,
 * and shows one statistic computed from them in its center. Names arrive by dragging a Variable
 * onto a list, through a list's popup menu, which offers the column names of the DataHolder given
 * to setData, or through the add methods. Choosing an entry in the combo box builds a new
 * StatisticResult by reflection and passes it this object. The statistic then reads the data and
 * both live vectors through getData, getVariablesX and getVariablesY. After each change to a list,
 * the code resets the JList data and, if a statistic exists, calls its refresh.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.StatisticInputData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays statistics of the selected data. The statistic is chosen from
 * {@link TableResult}, {@link ChartResult} and {@link BarChartResult}.
 * 
 */
public class StatisticResultDialog extends JFrame implements ActionListener, StatisticInputData {

  /**
   * The selected item names the statistic class that actionPerformed loads; selecting index 0 is
   * also how the first statistic gets created.
   */
  private JComboBox resulttype;

  /**
   * The center component: an empty panel at first, then the result panel of the current statistic,
   * replaced on each change of type.
   */
  private Component panel;
  
  private Vector<String> variables1; // displayed in the JList on the left side

  private Vector<String> variables2; // displayed in the JList on the right side

  /**
   * Null until the combo box first fires; every add, remove, clear or refresh path checks it
   * before calling refresh.
   */
  private StatisticResult currentStatistic;
  
  /**
   * Null until setData is called; the popup's "Add variable..." item reads its column names from
   * it.
   */
  private DataHolder data;
  
  private JList variablelist1;
  
  private JList variablelist2;
  
  private JToolBar toolbar;
  
  /**
   * The same Properties instance is handed to every statistic built in actionPerformed, so it
   * outlives any single statistic.
   */
  private Properties properties;
  
  public StatisticResultDialog() {
    
    // A global Swing setting: popups created after this call, anywhere in the program, are
    // heavyweight, so they can appear above heavyweight components.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    
    // Each entry must be the simple name of a StatisticResult class in package
    // de.ixnotro.data.dialog, because actionPerformed loads the class by this text.
    resulttype = new JComboBox(new Object[] {"TableResult","ChartResult", "BarChartResult"});

    variables1 = new Vector<String>();
    
    variables2 = new Vector<String>();

    currentStatistic = null;
    
    data = null;
    
    properties = new Properties();
    
    setTitle("Statistic Result");
    setLayout(new BorderLayout());
    setSize(500, 600);
    resulttype.addActionListener(this);
    JPanel upperPanel = new JPanel(new GridLayout(2,1));
    
    toolbar = new JToolBar();
    toolbar.setFloatable(false);
    JButton clear = new JButton(new ImageIcon(QtafiClient.class
			      .getClassLoader().getResource(
			      "de/images/trash.gif")));
    // Dropping a Variable on the trash button removes its name from both lists; canImport rejects
    // every other flavor.
    clear.setTransferHandler(new TransferHandler() {
      public boolean canImport(TransferHandler.TransferSupport support) {
	if (support.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
	  return true; 
	} else {
	  return false;
	}	
      }
      
      public boolean importData(TransferHandler.TransferSupport support) {
	
        if (!canImport(support)) {
          return false;
        }
        
        try {
          String var = ((Variable)support.getTransferable().getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
          // Vector.remove(Object) drops only the first equal entry, so a name listed twice in one
          // list needs two drops.
          removeVariableX(var);
          removeVariableY(var);
          return true;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }
    });
    // Clicking empties both vectors in place, so on refresh the statistic sees empty lists through
    // the same references.
    clear.addActionListener(new java.awt.event.ActionListener() {
	
		public void actionPerformed(java.awt.event.ActionEvent e) {
			variables1.clear();
			variables2.clear();
			variablelist1.setListData(variables1);
			variablelist2.setListData(variables2);
			if(currentStatistic != null)
			  currentStatistic.refresh();
		}
    });

    JButton refresh = new JButton(new ImageIcon(QtafiClient.class
					     .getClassLoader().getResource(
					     "de/images/reload.gif")));
    refresh.addActionListener(new java.awt.event.ActionListener() {
	
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (currentStatistic != null)
				currentStatistic.refresh();
		}
    });
    variablelist1 = new JList(variables1);
    // Each handler edits the Vector that is currently shown in its list.
    MouseHandler handler1 = new MouseHandler(variablelist1, variables1);
    variablelist1.addMouseListener(handler1);
    variablelist1.addListSelectionListener(handler1);
    // Drags from this list carry the selected name; drops on it always append at the end, whatever
    // insert position DropMode.INSERT shows.
    variablelist1.setDragEnabled(true);
    variablelist1.setDropMode(DropMode.INSERT);
    variablelist1.setTransferHandler(new VariableListTransferHandlerX());

    variablelist2 = new JList(variables2);
    MouseHandler handler2 = new MouseHandler(variablelist2, variables2);
    variablelist2.addMouseListener(handler2);
    variablelist2.setDragEnabled(true);
    variablelist2.setDropMode(DropMode.INSERT);
    variablelist2.setTransferHandler(new VariableListTransferHandlerY());
    
    toolbar.add(refresh);
    toolbar.add(clear);
    toolbar.add(new JScrollPane(variablelist1));
    toolbar.add(new JScrollPane(variablelist2));
    upperPanel.add(toolbar);
    upperPanel.add(resulttype);
    upperPanel.setPreferredSize(new Dimension(200,90));
    add(upperPanel,BorderLayout.NORTH);
    // A placeholder, so that actionPerformed always has a component to remove.
    panel = new JPanel();
    add(panel,BorderLayout.CENTER);
  }
  
  /**
   * Builds the add/remove popup for one list; valueChanged is empty, so the selection listener
   * part does nothing.
   */
  class MouseHandler implements MouseListener, 
                                ListSelectionListener {
                                
    JList list; 
    Vector<String> vars;
    
    public MouseHandler(JList l, Vector<String> v) {
      list = l;
      vars = v;
    }
	  
    public void popup(MouseEvent e) {
	
      // Re-reads the field because setVariablesX or setVariablesY may have replaced the vector
      // given to the constructor; otherwise edits would go to a vector the list no longer shows.
      vars = (list == variablelist1) ? variables1 : variables2;
      final JPopupMenu menu = new JPopupMenu();
      final JMenuItem add = new JMenuItem("Add variable...");
      add.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Vector<String> v = new Vector<String>();
	  // Needs setData to have been called before this item is used.
	  for(int i=0; i<data.getColumnCount(); i++) {
	    v.add(data.getColumnName(i));
	  }
          String sel = (String)JOptionPane.showInputDialog(menu, 
	                                           "Select variable", 
						   "Variables", 
                                                   JOptionPane.QUESTION_MESSAGE, 
						   null,
						   v.toArray(),null);
	   if (sel == null) return; // dialog cancelled
	   vars.add(sel);
            // JComboBox fires an action event on setSelectedIndex even when index 0 is already
            // selected, so actionPerformed builds the first statistic here; once that succeeds,
            // the refresh below runs as well.
            if (currentStatistic == null) resulttype.setSelectedIndex(0);
	    list.setListData(vars);
	    if(currentStatistic != null)
	      currentStatistic.refresh();
        }
      });
      menu.add(add);
      
      final JMenuItem remove = new JMenuItem("Remove variable...");
      // Disabled when nothing is selected, so the index read in the handler is not -1 while the
      // item can be clicked.
      if (list.getSelectedIndex() < 0) remove.setEnabled(false);
      remove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int sel = list.getSelectedIndex();
	  // Removes by position, so only the selected entry goes, even if the same name appears
	  // elsewhere in the list.
	  vars.remove(sel);
          if(currentStatistic == null) resulttype.setSelectedIndex(0);
	  list.setListData(vars);
	  if(currentStatistic != null)
	    currentStatistic.refresh();
        }
      });
      menu.add(remove);
      
      menu.show(list,e.getX(),e.getY()); 
    }
	
    public void mouseClicked(MouseEvent e) {
      
      // The popup is checked on press, click and release, because the popup trigger comes with
      // different mouse events on different platforms (press on Linux).
      if(e.isPopupTrigger())
        popup(e);
      
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
      if(e.isPopupTrigger())
        popup(e);
    }
    
    public void mouseReleased(MouseEvent e) {
      
      if(e.isPopupTrigger())
        popup(e);
    }

    public void valueChanged(ListSelectionEvent e) {} 

  }

  /**
   * Keeps the caller's vector itself, so later edits in this dialog change the caller's vector;
   * nothing is refreshed here.
   */
  public void setVariablesX(Vector<String> v) {
   
    variables1 = v;
    variablelist1.setListData(variables1);
  }

  public void setVariablesY(Vector<String> v) {
     
    variables2 = v;
    variablelist2.setListData(variables2);
  }

  /**
   * Appends even a name that is already listed; when a statistic already exists, callers must
   * refresh it themselves, as the drop handler does.
   */
  public void addVariableX(String s) {
    
    variables1.add(s);
    if(currentStatistic == null) resulttype.setSelectedIndex(0);
    variablelist1.setListData(variables1);    
  }

  public void addVariableY(String s) {
    
    variables2.add(s);
    if(currentStatistic == null) resulttype.setSelectedIndex(0);
    variablelist2.setListData(variables2);    
  }

  /**
   * Has the same effect as addVariableX.
   */
  public void addVariable(String s) {
      
      variables1.add(s);
      if(currentStatistic == null) resulttype.setSelectedIndex(0);
      variablelist1.setListData(variables1);    
  }
 
  /**
   * Example: with the X list [a, b, a], removeVariableX("a") leaves [b, a].
   */
  public void removeVariableX(String s) {
  
    variables1.remove(s);
    if(currentStatistic == null) resulttype.setSelectedIndex(0);
    variablelist1.setListData(variables1);    
  }

  public void removeVariableY(String s) {
  
    variables2.remove(s);
    if(currentStatistic == null) resulttype.setSelectedIndex(0);
    variablelist2.setListData(variables2);    
  }

  /**
   * Only stores the reference; the statistic picks it up through getData on its next refresh.
   */
  public void setData(DataHolder d) {
    data = d;
  }

   /**
    * If the user selects a new statistic over the combo box, the formerly
    * used statistic will be discarded and all of its information will be lost,
    * except the data it has been based on.
    */
  public void actionPerformed(ActionEvent ae) {
    
    try {
      // The item text is appended to the package name, so "ChartResult" loads
      // de.ixnotro.data.dialog.ChartResult, which must be a StatisticResult with a public
      // no-argument constructor for newInstance.
      String type = resulttype.getSelectedItem().toString();
      Class statisticclass = QtafiClient.class.getClassLoader().loadClass("de.ixnotro.data.dialog." + type);
      // The old panel is removed before the new statistic is built, and the old statistic is
      // dropped when the field is overwritten.
      remove(panel);
      currentStatistic = (StatisticResult) statisticclass.newInstance();
      // Input and properties are set before getResultPanel and refresh, because the statistic
      // reads data and variables through this dialog.
      currentStatistic.setInputData(this);
      currentStatistic.setProperties(properties);
      panel = currentStatistic.getResultPanel();
      add(panel,BorderLayout.CENTER);
      currentStatistic.refresh();
      panel.repaint();
      // After components are swapped, validate lays the frame out again so the new panel gets a
      // size.
      validate();
      repaint();
    } catch (ClassNotFoundException ex) {
      ex.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }
  
  public DataHolder getData() {
    return data;
  }
  
  /**
   * Returns the live vector rather than a copy, so a statistic sees later adds and removes.
   */
  public Vector<String> getVariablesX() {
    
    return variables1;
  }
  
  public Vector<String> getVariablesY() {
  
    return variables2;
  }

  class VariableListTransferHandlerX extends TransferHandler {
    
    /**
     * Accepts any flavor at this stage; importData checks the flavor and returns false for
     * anything else.
     */
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      return true;
    }
    
    public boolean importData(JComponent comp, Transferable t) {
    
      if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
        try {
          String v = ((Variable)t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
          // The drop appends. Traced for a move within the same list: [a, b, c], dragging a,
          // becomes [a, b, c, a] here, then exportDone removes the first a, leaving [b, c, a].
          addVariableX(v);
          if(currentStatistic != null) currentStatistic.refresh();
          return true;
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
      return false;
    }

    /**
     * Reads the selection of variablelist1 directly and ignores the component argument.
     */
    protected Transferable createTransferable(JComponent c) {
      return new VariableTransferable(variablelist1.getSelectedValue().toString());
    }
      
    /**
     * Only on MOVE does the name leave this list after a drop; with COPY, a name dragged from X to
     * Y stays in both lists.
     */
    public void exportDone(JComponent source, Transferable data, int action) {
      if (action == TransferHandler.MOVE && source.equals(variablelist1)
          && data.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
            try {
              removeVariableX(((Variable) data.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName());
              if (currentStatistic != null) currentStatistic.refresh();
            } catch (UnsupportedFlavorException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
      }
    }

    public int getSourceActions(JComponent c) {
      return COPY_OR_MOVE;
    }

  }
  
  /**
   * Mirrors the X handler, bound to variablelist2, addVariableY and removeVariableY.
   */
  class VariableListTransferHandlerY extends TransferHandler {
    
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      return true;
    }

    public boolean importData(JComponent comp, Transferable t) {
    
      if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
        try {
          String v = ((Variable)t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
          addVariableY(v);
          if(currentStatistic != null) currentStatistic.refresh();
          return true;
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
      return false;
    }

    protected Transferable createTransferable(JComponent c) {
      // Reads the selection of variablelist2 directly and ignores the component argument.
      return new VariableTransferable(variablelist2.getSelectedValue().toString());
    }

    /**
     * On MOVE, removes the first entry with the dragged name from the Y list, so a move within Y
     * ends with the name at the end, as traced for X.
     */
    public void exportDone(JComponent source, Transferable data, int action) {
      if (action == TransferHandler.MOVE && source.equals(variablelist2)
          && data.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
            try {
              removeVariableY(((Variable) data.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName());
              if (currentStatistic != null) currentStatistic.refresh();
            } catch (UnsupportedFlavorException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
      }
    }

    public int getSourceActions(JComponent c) {
      return COPY_OR_MOVE;
    }

  }

}
