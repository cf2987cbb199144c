/*
 * Holds the questionnaire's XML as plain text in a tab, with undo and redo. reload and activate
 * fetch the file from the server with a getFile request carrying the client's name, id and
 * project, and replace the text with the response. upload posts the whole text back with postFile.
 * save and open write and read local UTF-8 files and remember the chosen directory in
 * QtafiClient.defaultlocalpath. addItem serializes a form item and inserts it at the caret.
 */
package de.ixnotro.editor;

import de.ixnotro.QtafiClient;
import de.ixnotro.TabPanel;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.xml.Response;
import de.ixnotro.util.xml.XMLNode;
import de.ixnotro.util.xml.XMLSocket;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * A simple text-editor as TabPanel - allows to edit the textual XML representation of a codebook.
 */
public class TextEditor extends TabPanel {
   private final JTextArea texteditor = new JTextArea();

   private final UndoManager undomanager = new UndoManager();

   public TextEditor() {
      this.setLayout(new BorderLayout());
      Document doc = texteditor.getDocument();
      // Every document edit is recorded, including the replacements done by setText when loading,
      // so undo can also step back over a loaded file.
      doc.addUndoableEditListener(
         new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent evt) {
               undomanager.addEdit ( evt.getEdit( ));
            }
         }
      );
      // A monospaced font with tab size 3 keeps indented XML aligned.
      texteditor.setFont(new Font("Courier", Font.PLAIN, 12));
      texteditor.setTabSize(3);

      add(new JScrollPane(texteditor));
   }

   public String getTitle() {
      return "Text Editor";
   }

   public synchronized void undo() {
      // The canUndo check avoids the CannotUndoException that undo throws when there is nothing to
      // undo.
      if ( undomanager.canUndo( ) ) {
         undomanager.undo( );
      }
   }

   public synchronized void redo() {
      if ( undomanager.canRedo( ) ) {
         undomanager.redo( );
      }
   }


   public void reload() {
      // The request runs later on the Swing event thread, so the text area is changed on that
      // thread.
      SwingUtilities.invokeLater(new Runnable(){
         public void run(){
            XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
            Map<String,String> v = new HashMap<String,String>();
            v.put("requestAction", "getFile");
            v.put("value", EditorPanel.QUESTIONNAIRE);
            v.put("__name", QtafiClient.name);
            v.put("__id", QtafiClient.id);
            v.put("__project", QtafiClient.project);
            Response res = s.postRequest(v);
            System.out.print("Load "+EditorPanel.QUESTIONNAIRE+"..."+res.toString()+"\n");
            try {
               // The response content is expected to be a StringBuffer; any other content or
               // failure is printed and the text stays as it was.
               StringBuffer buf = (StringBuffer)res.getContent();
               texteditor.setText(buf.toString());
               texteditor.setCaretPosition(0);
            } catch (Exception e) {
               e.printStackTrace(); //NOPMD
            }
         }
      });
   }

   public void upload() {
      SwingUtilities.invokeLater(new Runnable(){
         public void run( ) {
            XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
            Map<String,String> v = new HashMap<String,String>();
            v.put("requestAction", "postFile");
            v.put("value", EditorPanel.QUESTIONNAIRE);
            v.put("filename", EditorPanel.QUESTIONNAIRE);
            v.put("__name", QtafiClient.name);
            v.put("__id", QtafiClient.id);
            v.put("__project", QtafiClient.project);
            // The entire text is sent as the request body, under the same questionnaire name as
            // value and filename.
            Response res = s.postRequest(v, new StringBuffer(texteditor.getText()));
            System.out.print("Post "+EditorPanel.QUESTIONNAIRE+"..."+res.toString()+"\n");
         }
      });
   }

   public void save() {
      CommonFileSelector chooser = new CommonFileSelector();
      // The chooser opens in the last directory used for saving or opening.
      chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
      int res = chooser.showSaveDialog(null);
      if (res == JFileChooser.APPROVE_OPTION) {
         try {
            File f = chooser.getSelectedFile();
            // The remembered directory is updated before writing, so it changes even if the write
            // then fails.
            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(f);
            OutputStreamWriter w = new OutputStreamWriter(fos, "UTF-8");
            w.write(texteditor.getText());
            w.flush();
            w.close();
         }
         catch (Exception ex) {
            ex.printStackTrace(); //NOPMD
            // Unlike open, a failed save is also reported to the user in a dialog.
            JOptionPane.showMessageDialog(this, "Could not save file: " + ex.getMessage(),
                  getTitle(), JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   public void open() {
      CommonFileSelector chooser = new CommonFileSelector();
      chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
      int res = chooser.showOpenDialog(null);
      if (res == JFileChooser.APPROVE_OPTION) {
         try {
            File f = chooser.getSelectedFile();
            QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
            BufferedReader in = new BufferedReader(
                  new InputStreamReader( 
                     new FileInputStream(f), "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line terminators and each line gets "\n" back, so CRLF files load
            // with LF endings and a file without a final newline gains one.
            while ( (line = in.readLine()) != null ) {
               sb.append(line)
                  .append("\n");
            }
            in.close();
            texteditor.setText(sb.toString());
            texteditor.setCaretPosition(0);
            this.repaint();
         }
         catch (Exception ex) {
            ex.printStackTrace(); //NOPMD
         }
      }
   }

   /**
    * Activating the tab performs the same fetch as reload, so the server copy replaces whatever
    * text was there.
    */
   public void activate() {
      SwingUtilities.invokeLater(new Runnable(){
         public void run(){
            XMLSocket s = new XMLSocket(QtafiClient.host, QtafiClient.file);
            Map<String,String> v = new HashMap<String,String>();
            v.put("requestAction", "getFile");
            v.put("value", EditorPanel.QUESTIONNAIRE);
            v.put("__name", QtafiClient.name);
            v.put("__id", QtafiClient.id);
            v.put("__project", QtafiClient.project);
            Response res = s.postRequest(v);
            System.out.print("Load "+EditorPanel.QUESTIONNAIRE+"..."+res.toString()+"\n");
            try {
               StringBuffer buf = (StringBuffer)res.getContent();
               texteditor.setText(buf.toString());
               texteditor.setCaretPosition(0);
            } catch (Exception e) {
               e.printStackTrace(); //NOPMD
            }
         }
      });
   }

   /**
    * Nothing needs to be released when the tab is left.
    */
   public void passivate() {

   }

   public void clear() {
      this.texteditor.setText("");
   }
   
   public void addItem(FormItem fi) {
      // The element is named after the item's simple class name, and write fills in its content.
      XMLNode n = new XMLNode(fi.getClass().getSimpleName());
      fi.write(n);
      StringBuffer ss = new StringBuffer();
      n.serialize(ss);
      // The surrounding newlines put the inserted element on its own lines, at the caret position.
      texteditor.insert("\n"+ss.toString()+"\n", texteditor.getCaretPosition());
   }

}
