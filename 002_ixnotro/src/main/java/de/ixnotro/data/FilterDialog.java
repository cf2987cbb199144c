/*
 * Shows a modal editor for one Filter and writes the user's choices back into that same Filter
 * object. It looks up the filter's variable among the codebook's variables to show a subject and a
 * label, and offers the condition types and an editable value box. When the codebook item is a
 * CloseAnswerItem, the value box lists its coded answers with their labels; otherwise the user
 * types a value. On OK the value, type and comparison mode are written into the Filter, while
 * Cancel leaves it untouched. showDialog blocks until a button hides the dialog, then reports
 * which button was pressed.
 */
package de.ixnotro.data;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.util.DialogUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class FilterDialog extends JDialog implements ActionListener{

    public static final int OPTION_OK=1;
    public static final int OPTION_CANCEL=2; 

    private JComboBox filtertype;
    private String variable;
    private JComboBox autovalue;
    private JCheckBox forceStringComparison;

    private JButton ok;
    private JButton cancel;

    private Filter filter;

    private Font smallfont=new Font("Arial",Font.ITALIC,11);

    /**
     * Starts as OPTION_CANCEL, so closing the window without pressing a button also reports cancel
     * and leaves the filter unchanged.
     */
    private int result=OPTION_CANCEL;

    /**
     * Pairs an answer code with its label for the value box; ordering uses the code string only.
     */
    class Answer implements Comparable{

     public String value;
     public String valuelabel;

     public Answer(String value,String valuelabel){
      this.value=value;
      this.valuelabel=valuelabel;
     }

     public String toString(){
      // For the combobox: display both value and label
      return value+" - "+valuelabel; 
     }

     public int compareTo(Object arg0){
      return value.compareTo(((Answer)arg0).value);
    }
   }

    public FilterDialog( Filter filter ){
     
     this.filter=filter;
          
     HashMap<String,FormItem> allvars=new HashMap<String,FormItem>();
     Codebook codebook=QtafiClient.codebook;
     // The codebook fills the map with variable names and their form items; a variable not in the
     // map gives a null item, and the fallback texts below are used instead.
     codebook.collectVariables(allvars);
         
     variable=filter.getVariable();

     setTitle("Filter - "+variable);
     setLayout(null);
     setModal(true);
     setResizable(false);
     setSize(400,200);

     DialogUtil.centerDialog(this);

     FormItem formItem=allvars.get(variable);
     
     JLabel subject=new JLabel(formItem!=null?formItem.getId()+" - "+formItem.getSubject():"no subject");
     subject.setFont(new Font("Arial",Font.PLAIN,18));
     subject.setBounds(8,3,340,35);
     add(subject);
     
     JLabel variableLabel=new JLabel( formItem!=null?formItem.getVariableLabel(variable):"no label" );
     variableLabel.setFont(new Font("Arial",Font.PLAIN,14));
     variableLabel.setBounds(8,40,340,30);
     add(variableLabel);
  
     JLabel varnameLabel=new JLabel(variable);
     varnameLabel.setBounds(8,75,80,23);
     add(varnameLabel);
     
     filtertype=new JComboBox( new String[]{"is","is not","is smaller","is larger","is one of"});
     // The filter's type code is used directly as the combobox index, which relies on the entries
     // following Filter's constants IS to IS_ONE_OF.
     filtertype.setSelectedIndex(filter.getType());
     filtertype.setBounds(120,75,90,23);
     add(filtertype);
           
     if(formItem instanceof CloseAnswerItem){
      // valuelabels available
      CloseAnswerItem ca=(CloseAnswerItem)formItem;
        
      Vector<Answer> answers=new Vector<Answer>();
      Answer selectedanswer=null;  
      for( int i=0; i<ca.getValueCount(); i++){
       String answervalue=ca.getValue(i).getValue();
       Answer answer=new Answer( answervalue, ca.getValueLabel(i) );
       answers.add( answer );
       // Matching uses the raw code, so a filter value of "2" preselects the entry shown as "2 -
       // <label>". If no code matches, the stored value is put in as plain edited text.
       if( answervalue.equals( filter.getValue() ) ){
        selectedanswer=answer; 
       }  
      }
    
      autovalue=new JComboBox( answers );
      autovalue.setEditable(true);
      if( selectedanswer!=null ){
       autovalue.setSelectedItem(selectedanswer);
      }else{
       autovalue.setSelectedItem( filter.getValue() ); 
      }
      
     }else{ 
      // Without coded answers the box holds a single blank entry and is editable, so the value
      // comes from what the user types.
      autovalue=new JComboBox(new String[]{" "});
      autovalue.setEditable(true);
      autovalue.setSelectedItem( filter.getValue() );
     }
 
     autovalue.setBounds(230,75,150,23);
     add(autovalue);
     
     forceStringComparison=new JCheckBox();
     forceStringComparison.setText("Force string comparison");
     forceStringComparison.setFont(smallfont);
     forceStringComparison.setSelected(filter.getComparison()==Filter.STRING_COMPARISON);
     forceStringComparison.setBounds(5,105,150,20);
     add(forceStringComparison);

     ok=new JButton("OK");   
     ok.setBounds(120,135,60,25);
     ok.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
       // Save
       Object o=autovalue.getSelectedItem();
       if( o instanceof Answer ){
        FilterDialog.this.filter.setValue( ((Answer)o).value );
       }else{
        FilterDialog.this.filter.setValue( o.toString() );
       }
       FilterDialog.this.filter.setType( filtertype.getSelectedIndex() );
       // Unchecking the box sets the mode to AUTO_COMPARISON, so a NUMERICAL_COMPARISON set
       // elsewhere is not kept.
       FilterDialog.this.filter.setComparison( forceStringComparison.isSelected()?Filter.STRING_COMPARISON:Filter.AUTO_COMPARISON);
       result=OPTION_OK; 
       // Hiding the modal dialog ends the blocking setVisible call in showDialog, which then
       // returns result.
       setVisible(false);
      }
     });
     add(ok);

     cancel=new JButton("Cancel");
     cancel.setBounds(190,135,80,25);
     cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
       result=OPTION_CANCEL;
       setVisible(false);
      }
     });
     add(cancel);

    }

    /**
     * Because the dialog is modal, setVisible(true) returns only after a button hides it, so
     * result already holds OPTION_OK or OPTION_CANCEL.
     */
    public int showDialog(){
      setVisible(true);
      return result;
    }


    public void actionPerformed(ActionEvent ae){

    }

}
