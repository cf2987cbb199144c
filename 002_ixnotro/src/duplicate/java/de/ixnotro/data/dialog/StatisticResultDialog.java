/*
 * Shows a frame with two lists of variable names, X and Y, above a result panel whose type is
 * picked in a combo box. Names enter the lists through a right-click popup, drag and drop, or the
 * add methods. They leave through the popup, by being dragged out as a move, by being dropped on
 * the trash button, or by a click on it. Picking a type loads that class by name and gives it this
 * frame as its input data. The result reads the data and both vectors through the getters and
 * redraws on refresh. setData must come before the popup's add item is used, because that item
 * reads the column names from the data.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.VariableTransferable;
import de.ixnotro.data.datamodel.DataHolder;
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

public class StatisticResultDialog extends JFrame implements ActionListener, StatisticInputData {

  private JComboBox resulttype;
  /**
   * The component currently in the centre of the frame, kept so actionPerformed can take the old
   * result panel out before adding the new one.
   */
  private Component panel;
  /**
   * X variable names; the same vector object is handed to variablelist1 and returned by
   * getVariablesX, so in-place edits are seen by both.
   */
  private Vector<String> variables1;
  private Vector<String> variables2;
  /**
   * Stays null until the first type is picked; while it is null, the add and remove methods pick
   * index 0 to create one.
   */
  private StatisticResult currentStatistic;
  private DataHolder data;
  private JList variablelist1;
  private JList variablelist2;
  private JToolBar toolbar;
  /**
   * One Properties object handed to every result created, so settings stored in it are seen again
   * after switching type.
   */
  private Properties properties;

  public StatisticResultDialog() {

    // A static setting, so popups created after this call anywhere in the application become
    // heavyweight windows, which can show over heavyweight components a result panel may hold.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    // Each entry must be the simple name of a class in de.ixnotro.data.dialog that is a
    // StatisticResult with an accessible no-arg constructor, because actionPerformed loads it by
    // that name.
    this.resulttype =
        new JComboBox(new Object[]{"TableResult", "ChartResult", "BarChartResult",
            "MeanPlotResult" });
    this.variables1 = new Vector<String>();
    this.variables2 = new Vector<String>();
    this.currentStatistic = null;
    this.data = null;
    properties = new Properties();

    setTitle("Statistic Result");
    setLayout(new BorderLayout());
    setSize(800,600);
    resulttype.addActionListener(this);

    JPanel upperPanel = new JPanel(new GridLayout(2, 1));

    toolbar = new JToolBar();
    toolbar.setFloatable(false);

    JButton clear =
        new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource(
            "de/images/trash.gif")));
    // dropping a variable onto the trash button removes it from both lists
    clear.setTransferHandler(new TransferHandler() {
      @Override
      public boolean canImport(TransferHandler.TransferSupport support) {
        if (support.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
          return true;
        }
        return false;
      }

      @Override
      public boolean importData(TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
          return false;
        }

        try {
          String var =
              ((Variable) support.getTransferable().getTransferData(
                  VariableTransferable.VARIABLE_FLAVOR)).getName();
          removeVariableX(var);
          removeVariableY(var);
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

        return true;
      }
    });
    // The vectors are emptied in place and then handed to the lists again, so the lists show the
    // change and the result reads the empty vectors on refresh.
    clear.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        variables1.clear();
        variables2.clear();
        variablelist1.setListData(variables1);
        variablelist2.setListData(variables2);
        if (currentStatistic != null) {
          currentStatistic.refresh();
        }
      }
    });
    JButton refresh =
        new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource(
            "de/images/reload.gif")));
    refresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (currentStatistic != null) {
          currentStatistic.refresh();
        }
      }
    });
    this.variablelist1 = new JList(variables1);
    // The handler keeps a vector reference, but popup looks the vector up again on each use,
    // because setVariablesX can replace it.
    MouseHandler handler1 = new MouseHandler(variablelist1, variables1);
    this.variablelist1.addMouseListener(handler1);
    this.variablelist1.addListSelectionListener(handler1);
    this.variablelist1.setDragEnabled(true);
    // Any dropped name is appended at the end of the vector by addVariableX, whatever insertion
    // point the list shows.
    this.variablelist1.setDropMode(DropMode.INSERT);
    this.variablelist1.setTransferHandler(new VariableListTransferHandlerX());
    this.variablelist2 = new JList(variables2);
    MouseHandler handler2 = new MouseHandler(variablelist2, variables2);
    this.variablelist2.addMouseListener(handler2);
    this.variablelist2.setDragEnabled(true);
    this.variablelist2.setDropMode(DropMode.INSERT);
    this.variablelist2.setTransferHandler(new VariableListTransferHandlerY());


    toolbar.add(refresh);
    toolbar.add(clear);
    toolbar.add(new JScrollPane(this.variablelist1));
    toolbar.add(new JScrollPane(this.variablelist2));

    upperPanel.add(toolbar);
    upperPanel.add(resulttype);
    // The GridLayout splits this 90-pixel height into two rows, one for the toolbar and one for
    // the combo box.
    upperPanel.setPreferredSize(new Dimension(200, 90));
    add(upperPanel, BorderLayout.NORTH);

    // Empty placeholder until the first type is picked.
    panel = new JPanel();
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Opens the add/remove popup for one list and edits the vector currently shown in that list.
   */
  class MouseHandler implements MouseListener, ListSelectionListener {

    JList list;
    Vector<String> vars;

    public MouseHandler(JList l, Vector<String> v) {
      list = l;
      vars = v;
    }

    /**
     * A new menu is built on each trigger, so the enabled state of the remove item matches the
     * selection at that moment.
     */
    public void popup(MouseEvent e) {

      JPopupMenu menu = new JPopupMenu();
      JMenuItem add = new JMenuItem("Add variable...");

      add.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Vector<String> v = new Vector<String>();
          // Throws if setData has not been called, since data is still null.
          for (int i = 0; i < data.getColumnCount(); i++) {
            v.add(data.getColumnName(i));
          }

          // Passing an array of choices makes the dialog offer a selection of column names;
          // cancelling returns null and nothing changes.
          String sel =
              (String) JOptionPane.showInputDialog(menu, "Select variable", "Variables",
                  JOptionPane.QUESTION_MESSAGE, null, v.toArray(), null);
          if (sel == null) {
            return;
          }
          // Picks the vector now behind this list, in case setVariablesX or setVariablesY replaced
          // it after the handler was built.
          vars = list == variablelist1 ? variables1 : variables2;
          vars.add(sel);
          // The combo box fires an action event on selection, so actionPerformed creates the first
          // result type, which already sees the new name. The check below then finds a result and
          // refreshes it again.
          if (currentStatistic == null) {
            resulttype.setSelectedIndex(0);
          }
          list.setListData(vars);
          if (currentStatistic != null) {
            currentStatistic.refresh();
          }
        }
      });
      menu.add(add);
      JMenuItem remove = new JMenuItem("Remove variable...");
      // Disabling the item with no selection keeps sel non-negative below.
      if (list.getSelectedIndex() < 0) {
        remove.setEnabled(false);
      }

      remove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int sel = list.getSelectedIndex();
          vars = list == variablelist1 ? variables1 : variables2;
          // Removes by index; the list shows this vector, so its index matches the vector index.
          vars.remove(sel);
          if (currentStatistic == null) {
            resulttype.setSelectedIndex(0);
          }
          list.setListData(vars);
          if (currentStatistic != null) {
            currentStatistic.refresh();
          }
        }
      });
      menu.add(remove);
      menu.show(list, e.getX(), e.getY());
    }

    /**
     * The popup trigger is checked on press, click and release, because platforms differ in which
     * event reports it.
     */
    public void mouseClicked(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popup(e);
      }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popup(e);
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popup(e);
      }
    }

    public void valueChanged(ListSelectionEvent e) {
    }
  }

  /**
   * Swaps the vector without a refresh; the result reads the new one through getVariablesX on its
   * next refresh.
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
   * Appends without a duplicate check and without a refresh; the drop handlers refresh afterwards.
   */
  public void addVariableX(String s) {
    variables1.add(s);
    if (currentStatistic == null) {
      resulttype.setSelectedIndex(0);
    }
    variablelist1.setListData(variables1);
  }

  public void addVariableY(String s) {
    variables2.add(s);
    if (currentStatistic == null) {
      resulttype.setSelectedIndex(0);
    }
    variablelist2.setListData(variables2);

  }

  /**
   * Adds to the X list, the same as addVariableX.
   */
  public void addVariable(String s) {
    variables1.add(s);
    if (currentStatistic == null) {
      resulttype.setSelectedIndex(0);
    }
    variablelist1.setListData(variables1);

  }

  /**
   * Removes the first matching name only. With no result yet, even a removal creates one through
   * index 0.
   */
  public void removeVariableX(String s) {
    variables1.remove(s);
    if (currentStatistic == null) {
      resulttype.setSelectedIndex(0);
    }
    variablelist1.setListData(variables1);


  }

  public void removeVariableY(String s) {
    variables2.remove(s);
    if (currentStatistic == null) {
      resulttype.setSelectedIndex(0);
    }
    variablelist2.setListData(variables2);

  }

  public void setData(DataHolder d) {
    this.data = d;
  }

  /**
   * Each pick replaces the current result with a new instance, so any state held only inside the
   * old result object is dropped.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      // the selected combo box entry names the result class to instantiate
      String type = resulttype.getSelectedItem().toString();
      // With the entry "BarChartResult" this loads de.ixnotro.data.dialog.BarChartResult.
      Class<?> statisticclass =
          QtafiClient.class.getClassLoader().loadClass("de.ixnotro.data.dialog." + type);
      remove(panel);
      // refresh runs only after the new result has this frame as input, the shared properties and
      // its panel in the frame.
      currentStatistic = (StatisticResult) statisticclass.newInstance();
      currentStatistic.setInputData(this);
      currentStatistic.setProperties(properties);
      panel = currentStatistic.getResultPanel();
      add(panel, BorderLayout.CENTER);
      currentStatistic.refresh();

      // validate lays out the frame again after its centre component changed while it may already
      // be showing.
      panel.repaint();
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
   * Returns the live vector, not a copy, so the result sees later edits.
   */
  public Vector<String> getVariablesX() {
    return variables1;
  }

  public Vector<String> getVariablesY() {
    return variables2;
  }

  /**
   * Handles drops onto and drags out of the X list.
   */
  class VariableListTransferHandlerX extends TransferHandler {

    /**
     * Accepts any flavor at drag time; importData then returns false for anything that is not a
     * variable.
     */
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      return true;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
      if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
        try {
          String v =
              ((Variable) t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
          // Dragging within the X list as a move puts the item last. From [a, b, c], dragging a
          // appends to [a, b, c, a], then exportDone removes the first a, leaving [b, c, a].
          addVariableX(v);
          if (currentStatistic != null) {
            currentStatistic.refresh();
          }
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
      return t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR);
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
      // Only the first selected entry is dragged when several are selected.
      return new VariableTransferable(variablelist1.getSelectedValue().toString());
    }

    @Override
    public void exportDone(JComponent source, Transferable data, int action) {
      // A copy drop leaves the source list as it is; only a move removes the name here, after the
      // target has taken it.
      if (action == TransferHandler.MOVE) {
        // Dropping into the Y list as a move thus takes the name out of X after addVariableY has
        // added it to Y.
        if (source.equals(variablelist1) && data.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
          try {
            removeVariableX(((Variable) data.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName());
            if (currentStatistic != null) {
              currentStatistic.refresh();
            }
          } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    @Override
    public int getSourceActions(JComponent c) {

      // With both actions offered, a plain drag is a move and a modifier key can make it a copy.
      return TransferHandler.MOVE | TransferHandler.COPY;
    }
  }

  /**
   * Mirrors the X handler for the Y list, using addVariableY, removeVariableY and variablelist2.
   */
  class VariableListTransferHandlerY extends TransferHandler {

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      return true;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
      if (t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
        try {
          String v =
              ((Variable) t.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName();
          // A drop from the X list lands here first; the X handler's exportDone then removes the
          // name from X.
          addVariableY(v);
          if (currentStatistic != null) {
            currentStatistic.refresh();
          }
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
      return t.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR);
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
      // Only the first selected entry is dragged when several are selected.
      return new VariableTransferable(variablelist2.getSelectedValue().toString());
    }

    @Override
    public void exportDone(JComponent source, Transferable data, int action) {
      if (action == TransferHandler.MOVE) {
        // Only a move whose source is the Y list removes the name here; a copy leaves Y unchanged.
        if (source.equals(variablelist2) && data.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
          try {
            removeVariableY(((Variable) data.getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName());
            if (currentStatistic != null) {
              currentStatistic.refresh();
            }
          } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    @Override
    public int getSourceActions(JComponent c) {
      return TransferHandler.MOVE | TransferHandler.COPY;
    }
  }
}
