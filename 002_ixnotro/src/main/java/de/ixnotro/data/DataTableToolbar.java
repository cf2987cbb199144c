/*
 * Builds the toolbar above the data table, whose buttons and pop-up menus move the table's cached
 * data between the table, local files, the server, charts and report generators. The constructor
 * wires every control; a DataHolder made once from the panel's cache is shared by the SPSS export,
 * the chart dialog and the reports, while importers and exporters get the cache itself. Imports
 * and several exports finish through a DelayedCallback, and imports then make the panel reload its
 * view from the cache. Server requests go through XMLSocket with the host, file and identity
 * values held in QtafiClient, and each file chooser starts in QtafiClient.defaultlocalpath and
 * moves it to the chosen file's folder.
 */
package de.ixnotro.data;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.customreport.SVGReporter;
import de.ixnotro.data.datamodel.DefaultDataHolder;
import de.ixnotro.data.datamodel.SpreadsheetExporter;
import de.ixnotro.data.datamodel.SpreadsheetImporter;
import de.ixnotro.data.datamodel.TextDataExporter;
import de.ixnotro.data.datamodel.TextDataLoader;
import de.ixnotro.data.datamodel.XMLDataExporter;
import de.ixnotro.data.dialog.StatisticResultDialog;
import de.ixnotro.data.odbreakreport.BreakReportDocument;
import de.ixnotro.data.odreport.ReportDocument;
import de.ixnotro.statistic.GenericReport;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.DelayedCallback;
import de.ixnotro.util.HelpLink;
import de.ixnotro.util.opendocument.OpenDocumentReader;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.spss.SPSSExporter;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.Dimension;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;

/**
 * Implements ActionListener only so the Reload button can register the toolbar itself; the handler
 * at the end of the class serves that one button.
 */
public class DataTableToolbar extends JToolBar implements ActionListener {
 
  /**
   * These three menu items are fields, so each click on the flyout button adds the same instances
   * to a new pop-up.
   */
  private JMenuItem openlocal= new JMenuItem("Open...");
  private JMenuItem savelocal= new JMenuItem("Save...");
  private JMenuItem uploaddata= new JMenuItem("Upload");
  private JButton filemenu= new JButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/flyout.gif")));
  private DataTablePanel datatable;
  /**
   * Taken from the panel at construction; the R export replaces it with the panel's current model
   * before reading rows.
   */
  private Data data;
  /**
   * Made once here and handed to the SPSS export, the chart dialog and every report, so all of
   * them read through one holder over the panel's cache.
   */
  private DataHolder dataholder;
  
	public DataTableToolbar(DataTablePanel d)
	{
		datatable=d;
    // Depends on datatable being assigned on the previous line, because the holder wraps that
    // panel's cache.
    dataholder=new DefaultDataHolder(datatable.getCache());
		data=d.getData();
    // Keeps the toolbar fixed in place, so it cannot be dragged out into its own window.
    setFloatable(false);

    savelocal.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        datatable.save();
      }
    } );

 
    openlocal.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        datatable.open();
      }
    } );
    
    uploaddata.setToolTipText("Uploads the data onto the server");
    uploaddata.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        // A null parent centres the dialog on the screen; only YES continues, while NO or closing
        // the dialog leaves both server and table as they were.
        int res=JOptionPane.showConfirmDialog(null,
          "Are you really want to replace the data on the server? \n" +
              "Please notice that your data can be damaged!","Confirm",JOptionPane.YES_NO_OPTION );
        if (res==JOptionPane.YES_OPTION) {
          try {
            // The request body is staged in a temporary file, written as the data XML that Save
            // writes, and streamed to the server once the exporter is done.
            final File temp=File.createTempFile("__qtafi_temp", ".xml");
            // The stream stays open here and is closed in done(), so the exporter can finish
            // writing before anything reads the file.
            final FileOutputStream fos= new FileOutputStream(temp);
            // The upload runs in the callback: close the temp file, post it with the request
            // fields, delete it, then report the result.
            new XMLDataExporter(datatable.getCache()).write(fos, new DelayedCallback() {
              public void done() {
                try {
                  fos.close();

                  // A new socket is made for each upload, with the server address from
                  // QtafiClient.
                  XMLSocket s= new XMLSocket(QtafiClient.host,QtafiClient.file);

                  Map<String,String> v=new HashMap<String, String>();
                  // requestAction selects the server operation. The __name, __id and __project entries
                  // come from QtafiClient and tell the server whose project is addressed.
                  v.put("requestAction","postData"); v.put("value","data");
                  // Tells the server the posted body is the data file.
                  v.put("filename","data");
                  v.put("__name",QtafiClient.name);
                  v.put("__id",QtafiClient.id);
                  v.put("__project",QtafiClient.project);

                  // The temp file is read back as the request body, so the server receives exactly
                  // what the exporter wrote.
                  FileInputStream fis= new FileInputStream(temp);
                  Response response;
                  try {
                    response=s.postRequest(v,fis);
                  } finally {
                    fis.close();
                    temp.delete();
                  }

                  System.out.print("Post data..."+response.toString()+"\n");
                  // Only a message equal to "ok" counts as success; any other message brings up
                  // the error dialog, and the local table is not touched either way.
                  if (!response.getMessage().equals("ok"))
                    JOptionPane.showMessageDialog(null, "The data on the server was not replaced.",
                        "Upload failed", JOptionPane.ERROR_MESSAGE);

                }catch (Exception ex) {
                  ex.printStackTrace();
                  // Deletes the temp file again for failures before the inner finally runs, such
                  // as closing the output stream or building the socket; File.delete just returns
                  // false when the file is already gone.
                  temp.delete();
                  JOptionPane.showMessageDialog(null, "The data on the server was not replaced.\n"+ex.getMessage(),
                      "Upload failed", JOptionPane.ERROR_MESSAGE);
                }
              }
            });
          }catch (Exception ex) {
            // Covers creating the temp file and opening its stream; such a failure is only printed
            // and no dialog is shown.
            ex.printStackTrace();
          }

        }
      }
    });

    // The narrow 12 by 20 size makes the flyout icon a small tab in front of the other buttons.
    filemenu.setPreferredSize(new Dimension(12,20));
    filemenu.setBorderPainted(false);

    filemenu.addActionListener( new ActionListener()
    {

      public void actionPerformed(ActionEvent ae) {
        // A fresh pop-up is built on every click and shown at the button's top-left corner, offset
        // 0,0.
        JPopupMenu popup=new JPopupMenu();
        popup.add(openlocal);
        popup.add(savelocal);
        popup.add(uploaddata);
        popup.show(filemenu,0,0);
      }
    });
    add(filemenu);

    JButton reload= new JButton("Reload");
    reload.setToolTipText("Loads the data from the server");
    // Routes the click to this class's actionPerformed, which asks the panel to reload from the
    // server.
    reload.addActionListener(this);
    add(reload);
   
  // The import button and its menu items are final because the anonymous listeners below refer to
  // them.
  final JButton importb= new JButton("Import...");
  importb.setToolTipText("Imports the data...");
  final JMenuItem txtimport=new JMenuItem("...as Text");
  final JMenuItem odsimport=new JMenuItem("...as Open Document");
  importb.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        JPopupMenu popup=new JPopupMenu();
        popup.add(txtimport);
        popup.add(odsimport);
        popup.show(importb,0,0);
    }
    });
    add(importb);
    txtimport.setToolTipText("Appends tabulator separated data to the table");
    txtimport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("txt","Text-File");
        // Starts in the last folder used by any chooser in the client; the line after selection
        // moves that shared path to the chosen file's folder.
        chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showOpenDialog(null);
        if (res==CommonFileSelector.APPROVE_OPTION) {
           File f=null;
           try {
            f= chooser.getSelectedFile();
            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();

            // Decodes the file as UTF-8, the same encoding the text export below writes.
            Reader r=new InputStreamReader(new FileInputStream(f),"UTF-8");          
            TextDataLoader loader= new TextDataLoader(datatable.getCache());
            loader.read(r,new DelayedCallback() {
              // Once the loader has filled the cache, the panel rebuilds its view from it.
              public void done() {datatable.reloadCache(); }
            });

           }catch (Exception ex) {ex.printStackTrace();}
        }

      }
    });

    odsimport.setToolTipText("Imports the data as Open Document Spreadsheet");
    odsimport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("ods","Open Document Spreadsheet");
        chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showOpenDialog(null);
        if (res==CommonFileSelector.APPROVE_OPTION) {
           try {
             File f=chooser.getSelectedFile();
             QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
             // The reader opens the spreadsheet file and getContent gives its parsed content as an
             // XML node, which the importer then reads into the cache.
             OpenDocumentReader odr=new OpenDocumentReader(f.getAbsolutePath());
             XMLNode cont=odr.getContent();
             SpreadsheetImporter odimport=
                 new SpreadsheetImporter(datatable.getCache());

             odimport.read(cont, new DelayedCallback() {
              // As with the text import, the panel reloads from the cache after the importer is
              // done.
              public void done() {datatable.reloadCache();}
            } );


          }catch (Exception ex) {ex.printStackTrace(); }
        }
      }
    });



    final JButton export= new JButton("Export...");
    export.setToolTipText("Exports the data...");
    final JMenuItem txtexport=new JMenuItem("...as Text");
    final JMenuItem odsexport=new JMenuItem("...as Open Document");
    final JMenuItem spsssyntax=new JMenuItem("...as SPSS Syntax");
    final JMenuItem rscript=new JMenuItem("...as R Script");
    // The pop-up lists text, Open Document, R and SPSS, in that order.
    export.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        JPopupMenu popup=new JPopupMenu();
        popup.add(txtexport);
        popup.add(odsexport);
        popup.add(rscript);
        popup.add(spsssyntax);
        popup.show(export,0,0);
    }
    });
    add(export);
    txtexport.setToolTipText("Exports the data tabulator separated");
    txtexport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("txt","Text-File");
        chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showSaveDialog(null);
        if (res==CommonFileSelector.APPROVE_OPTION) {
           try {
            File file=chooser.getSelectedFile();
            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
            // The writer encodes UTF-8 and is closed in done(), after the exporter has written
            // everything; an error on close is only printed.
            final OutputStreamWriter writer= new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
            new TextDataExporter(datatable.getCache()).write(writer, new DelayedCallback() {
              public void done() {try {
                writer.close();
              } catch (IOException e) {
                e.printStackTrace();
              }}
            } );

          }catch (Exception ex) {ex.printStackTrace();
            // Failures such as a file that cannot be opened for writing are shown with the
            // exception's message.
            JOptionPane.showMessageDialog(null,ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });


    odsexport.setToolTipText("Exports the data as Open Document Spreadsheet");
    odsexport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("ods","Open Document Spreadsheet");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          SpreadsheetExporter odexporter=new SpreadsheetExporter(datatable.getCache());
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          // The exporter writes to the path itself, so the callback has nothing left to close.
          odexporter.write(chooser.getSelectedFile().getAbsolutePath(), new DelayedCallback() {
            public void done() {
            }
          } );

        }}catch (Exception ex) {ex.printStackTrace(); }
      }
    });

    rscript.setToolTipText("");
    rscript.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {

        // The R export writes two files: a tab-separated data file and a script that loads it.
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("r","R-Scripte");
        chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showSaveDialog(null);

        if (res==CommonFileSelector.APPROVE_OPTION) {

          // The table's current model: each load replaces the one taken in the constructor.
          data=datatable.getData();

          // Builds the whole data file in memory before any file is opened.
          StringBuffer databuf= new StringBuffer();
          for (int row=0; row<data.getRowCount();row++) {

              // The header is written only while handling row 0, so a table with no rows gives an
              // empty data file with no header.
              if (row==0) {
                for (int col=0;col<data.getColumnCount();col++) {
                  databuf.append(data.getColumnName(col));
                  databuf.append("\t");                   
                }
                databuf.append("\n");
              }

              // For columns a and b and one row holding 1 and null the buffer becomes
              // "a\tb\t\n1\t-9\t\n": every line ends with a tab, and null cells get the -9
              // placeholder.
              for (int col=0;col<data.getColumnCount();col++) {
                Object c=data.getValueAt(row,col);

                if (c!=null) {
                // Newline characters inside a value are removed, so each row stays on one line of
                // the data file.
                databuf.append(c.toString().replaceAll("\n",""));
                } else {
                  databuf.append("-9");   // missing value symbol for R
                }
                databuf.append("\t");
              }
              databuf.append("\n");

          }

           try {
             File file=chooser.getSelectedFile();
             StringBuffer rbuf= new StringBuffer();
             rbuf.append("# R-Script generated by online.QTAFI\n\n");
             rbuf.append("# Sets your working directory. Change this if you move the file.\n");
             // Backslashes become forward slashes, so a Windows folder path is still a valid
             // string in the R script.
             rbuf.append("setwd(\"" + chooser.getSelectedFile().getParentFile().getAbsolutePath().replace('\\', '/') + "\")\n\n");
             rbuf.append("# Reads the data into 'surveydata'\n");
             // The data file name is the chosen name plus ".txt", e.g. "study.r" gives
             // "study.r.txt"; tab separator, -9 as the missing value, a header row and no quote
             // characters match how the buffer above was built.
             rbuf.append("surveydata <- read.table( \"" + file.getName()+".txt"+"\", sep=\"\\t\", na.string=-9, header=TRUE, quote=\"\" )\n" );
             rbuf.append("attach( surveydata )\n");

             QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();

             // The data file is written first, with the platform's default encoding, because this
             // writer is given no charset.
             BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file+".txt")) );
             writer.write(databuf.toString());
             writer.close();

             // The script then goes to the chosen file itself.
             writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file)) );
             writer.write(rbuf.toString());
             writer.close();

           }catch (Exception ex) {ex.printStackTrace();
             // Any failure in writing either file is shown with the exception's message.
             JOptionPane.showMessageDialog(null,ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE); }
        }
      }
    });

    spsssyntax.setToolTipText("Saves the data and labels in a SPSS file");
    spsssyntax.addActionListener( new ActionListener()
    {

      public void actionPerformed(ActionEvent e) {
        CommonFileSelector chooser = new CommonFileSelector();
        chooser.addExtension("sps","SPSS-Syntax");
        chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
        int res = chooser.showSaveDialog(null);
        if (res==CommonFileSelector.APPROVE_OPTION) {
           // The syntax format is set up before the data from the shared holder is appended;
           // problems found are gathered in export_errors.
           final SPSSExporter exporter= new SPSSExporter();
           exporter.generateSyntaxFormat();

          exporter.appendData(dataholder);

          // The warnings dialog appears only when export_errors holds more than two characters.
          if (exporter.export_errors.length()>2) {

            JEditorPane ta = new JEditorPane();
            ta.setText(exporter.export_errors.toString());

            JOptionPane pane= new JOptionPane();
            pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
            pane.setOptionType(JOptionPane.DEFAULT_OPTION);
            ta.setPreferredSize(new Dimension(250,200));
            pane.setMessage(new JScrollPane(ta));

            // createDialog gives a modal dialog, so the file below is written only after the user
            // closes the warnings.
            JDialog dialog=pane.createDialog(DataTableToolbar.this, "Warnings");
            dialog.setVisible(true);
          }

          try {
            File f=chooser.getSelectedFile();
            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
            // The exporter writes the syntax file to the chosen path; failures are shown in a
            // dialog.
            exporter.toFile(f.getAbsolutePath());
          }catch (Exception ex) {
            JOptionPane.showMessageDialog(null,ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    JButton cleardata= new JButton("Clear");
    cleardata.setToolTipText("Deletes all the data in the table");
    cleardata.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // Empties only the local table model, with no confirmation and no server request.
        datatable.getData().clear();
      }
    } );
    add(cleardata);

    JButton cleardatabase= new JButton("Clear database");
    cleardatabase.setToolTipText("Deletes all response data on the server");
    cleardatabase.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        int res=JOptionPane.showConfirmDialog(null, "Are you really want to clear the database?","Confirm",JOptionPane.YES_NO_OPTION);
        if (res==JOptionPane.YES_OPTION) {

            // Sends the clearDatabase action with the same identity fields as the upload and no
            // request body.
            XMLSocket s= new XMLSocket(QtafiClient.host,QtafiClient.file);
            Map<String,String> v=new HashMap<String, String>();
            v.put("requestAction","clearDatabase"); v.put("value","data");
            v.put("__name",QtafiClient.name);
            v.put("__id",QtafiClient.id);
            v.put("__project",QtafiClient.project);
            Response resp=s.postRequest(v);

            // The response is only printed to the console; the user sees no result dialog.
            System.out.print("Clear database..."+resp.toString()+"\n");
        }
      }
    } );
    add(cleardatabase);

    JButton chart= new JButton("Chart");
    // Lets a variable be dropped on the Chart button, which then opens a chart for it.
    chart.setTransferHandler( new TransferHandler() {

      @Override
      public boolean canImport(TransferSupport support) {
        // Only data in the variable flavor is accepted; everything else is refused.
        if (support.isDataFlavorSupported(VariableTransferable.VARIABLE_FLAVOR)) {
          return true;
        }
        return false;
      }

      @Override
      public boolean importData(TransferSupport support) {
        // Checks again because Swing can call importData for a paste without calling canImport
        // first.
        if (!canImport(support)) return false;

        StatisticResultDialog stat= new StatisticResultDialog();
        stat.setData(dataholder);

        try {
          // The dropped Variable's name is added to the dialog before it is shown; a flavor or IO
          // failure returns false, so the transfer is refused.
          stat.addVariable(((Variable) support.getTransferable().getTransferData(VariableTransferable.VARIABLE_FLAVOR)).getName());
          stat.setVisible(true);
          return true;
        } catch (UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
    });
    chart.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e) {
        // A click opens the chart dialog on the shared holder without any variable chosen.
        StatisticResultDialog stat= new StatisticResultDialog();
        stat.setData(dataholder);
        stat.setVisible(true);
      }
    } );
    add(chart);

    final JMenuItem standardodreport= new JMenuItem("Standard");
    standardodreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("odt","Open Text Document");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          // Each Open Document report follows the same steps: build the document from the holder,
          // format it, give it to a writer for the chosen path, then write.
          ReportDocument rep= new ReportDocument(dataholder);
          rep.format();
          OpenDocumentWriter odw= new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
          odw.setDocument(rep);
          odw.write();
        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });
    final JMenuItem tecodreport= new JMenuItem("Technical");
    tecodreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("odt","Open Text Document");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          // Same steps as the standard report, with a different ReportDocument class.
          de.ixnotro.data.odtecreport.ReportDocument rep= new de.ixnotro.data.odtecreport.ReportDocument(dataholder);
          rep.format();
          OpenDocumentWriter odw= new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
          odw.setDocument(rep);
          odw.write();
        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });
    final JMenuItem xmlreport= new JMenuItem("XML report");
    xmlreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        try {
          CommonFileSelector chooser = new CommonFileSelector();
          // This chooser adds no extension filter.
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File file = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();

          // Builds the report from the client's codebook and the shared holder straight into the
          // chosen path.
          GenericReport.build( QtafiClient.codebook, dataholder, null,file.getAbsolutePath());

        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });
    final JMenuItem breakodreport= new JMenuItem("Break");
    breakodreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {
          
          // Collects every codebook item, keeps the CV ones and uses the imported item in place of
          // an item that has one.
          final Vector<FormItem> v= new Vector<FormItem>();
          QtafiClient.codebook.collectItems(v);
          Vector<FormItem> cvs= new Vector<FormItem>();
          for (FormItem f: v) if (f instanceof CV) cvs.add(f.getImportedItem() != null ? f.getImportedItem() : f);

          CV sel= null;

          // The list shows each item's toString; cancelling leaves sel null, and that value is
          // passed on to the report as is.
          sel=(CV) JOptionPane.showInputDialog(null, "Select Break item",
                  "BreakItem", JOptionPane.QUESTION_MESSAGE, null, cvs.toArray(), null);


          // The break item is picked before the file, so cancelling the file chooser afterwards
          // still writes nothing.
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("odt","Open Text Document");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          BreakReportDocument rep= new BreakReportDocument(dataholder,sel);
          rep.format();
          OpenDocumentWriter odw= new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
          odw.setDocument(rep);
          odw.write();
        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });

    final JMenuItem imagereport= new JMenuItem("Image Report");
    imagereport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("odt","Open Text Document");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          de.ixnotro.data.odimagereport.ReportDocument rep= new de.ixnotro.data.odimagereport.ReportDocument(dataholder);
          rep.format();
          OpenDocumentWriter odw= new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
          odw.setDocument(rep);
          // The images are handed to the writer after the document is set and before write(),
          // which then saves the file.
          rep.putImages(odw);
          odw.write();
        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });

    final JMenuItem imagebreakreport= new JMenuItem("Image Break Report");
    imagebreakreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try {

          // Builds the same list of break items as the Break report.
          final Vector<FormItem> v= new Vector<FormItem>();
          QtafiClient.codebook.collectItems(v);
          Vector<FormItem> cvs= new Vector<FormItem>();
          for (FormItem f: v) if (f instanceof CV) cvs.add(f.getImportedItem() != null ? f.getImportedItem() : f);

          CV sel= null;

          sel=(CV) JOptionPane.showInputDialog(null, "Select Break item",
                  "BreakItem", JOptionPane.QUESTION_MESSAGE, null, cvs.toArray(), null);

          
          CommonFileSelector chooser = new CommonFileSelector();
          chooser.addExtension("odt","Open Text Document");
          chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
          int res=chooser.showSaveDialog(null);
          if (res==CommonFileSelector.APPROVE_OPTION) {
          File f = chooser.getSelectedFile();
          QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
          de.ixnotro.data.odimagebreakreport.ReportDocument rep= new de.ixnotro.data.odimagebreakreport.ReportDocument(dataholder, sel);
          rep.format();
          OpenDocumentWriter odw= new OpenDocumentWriter(chooser.getSelectedFile().getAbsolutePath());
          odw.setDocument(rep);
          // As in the image report, images are given to the writer between setDocument and write.
          rep.putImages(odw);
          odw.write();
        }
        }catch (Exception ex) {ex.printStackTrace(); }
      }
    });

    // The custom reports that the config's "Customize report..." edits, each written as SVG.
    final JMenuItem customreport= new JMenuItem("Custom report");
    customreport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // Runs only when the client holds custom reports; otherwise the menu item does nothing.
        if (QtafiClient.customreports!=null) new SVGReporter(dataholder).build(QtafiClient.customreports);
      }
    });

    final JButton odreport= new JButton("Report...");
    odreport.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        // The report menu is rebuilt on each click in this order and shown at the button's corner.
        JPopupMenu popup=new JPopupMenu();
        popup.add(tecodreport);
        popup.add(xmlreport);
        popup.add(standardodreport);
        popup.add(breakodreport);
        popup.add(imagereport);
        popup.add(imagebreakreport);
        popup.add(customreport);
        popup.show(odreport,0,0);
      }
    });
    add(odreport);

    // The glue takes up the free width, which pushes the help link to the right end of the
    // toolbar.
    add(Box.createHorizontalGlue());
    add(new HelpLink("Data"));
	}
	

  /**
   * Only the Reload button registers this listener, so every call reloads the table from the
   * server.
   */
  public void actionPerformed(ActionEvent e) {
    datatable.reload();
  }
}
