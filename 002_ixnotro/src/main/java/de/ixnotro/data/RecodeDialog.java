/*
 * Shows a modal form that sets one column of a Data table to a typed value in every row where
 * another chosen column meets an is / is not / smaller / larger condition. Each keystroke in
 * either text field, and each change of condition column, condition type or string checkbox,
 * reruns updateMatches. updateMatches counts matching rows without changing any data. Apply runs
 * the same test through isCondition and writes the value into matching rows. Both passes record
 * whether rows were compared as numbers, as strings, or both, and the match label shows this.
 */
package de.ixnotro.data;

import de.ixnotro.util.DialogUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class RecodeDialog extends JDialog implements ActionListener,CaretListener{

    private String variable;
    private Data data;

    private JLabel matches;
 
    private JComboBox condtype;
    private JComboBox variables;

    private JTextField newvalue;
    private JTextField condvalue;

    private Font font=new Font("Arial",Font.PLAIN,12);
    private Font smallfont=new Font("Arial",Font.ITALIC,11);

    /**
     * Both start true and are reset by each updateMatches; isCondition clears stringComparison on
     * a numeric row and numericalComparison on a string row.
     */
    private boolean numericalComparison=true;
    private boolean stringComparison=true;

    private JCheckBox forceStringComparison;

    public RecodeDialog( String variable, Data data ){
     this.variable=variable;
     this.data=data; 
     setTitle("Recode");
     setModal(true);
     setResizable(false);
     setLayout(null);

     JLabel headline=new JLabel("Recode variable "+variable);
     headline.setFont(new Font("Arial",Font.ITALIC,22));
     headline.setBounds(8,12,300,28);
     add(headline);

     JLabel setlabel=new JLabel("<html>Set &nbsp; <b>\""+variable+"\"</b> &nbsp; to</html>");
     setlabel.setFont(font);
     setlabel.setBounds(8,55,120,22);
     add(setlabel);

     newvalue=new JTextField();
     newvalue.addCaretListener(this);
     newvalue.setBounds(123,55,50,22);
     add(newvalue);

     JLabel wherelabel=new JLabel("where");
     wherelabel.setFont(font);
     wherelabel.setBounds(180,55,150,22);
     add(wherelabel);

     variables=new JComboBox( data.getColumnNames() );
     variables.setFont(font);
     variables.setSelectedItem(variable);
     variables.addActionListener(this);
     variables.setBounds(220,55,100,22);
     add(variables);

     // Indexes 0 to 3 select the cases in isCondition and follow the order of Filter's IS to
     // IS_LARGER constants.
     condtype=new JComboBox( new String[]{"is","is not","is smaller","is larger"} );
     condtype.setFont(font);
     condtype.addActionListener(this); 
     condtype.setBounds(330,55,80,22);
     add(condtype);

     condvalue=new JTextField();
     condvalue.setBounds(420,55,60,22);
     condvalue.addCaretListener(this);
     add(condvalue);

     matches=new JLabel("Matches: 0");
     matches.setFont(smallfont);
     matches.setBounds(8,85,300,20);
     add(matches);
 
     forceStringComparison=new JCheckBox();
     forceStringComparison.addActionListener(this);
     forceStringComparison.setText("Force string comparison");
     forceStringComparison.setFont(smallfont);
     forceStringComparison.setBounds(335,85,200,20);
     add(forceStringComparison);

     JButton apply=new JButton("Apply");
     apply.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
       apply();
      }
     });
     apply.setBounds(210,115,80,25);
     add(apply);

     pack();
     setSize(500,175);
     DialogUtil.centerDialog(this);
    }

    public void showDialog(){
     setVisible(true);
    }

    public void actionPerformed(ActionEvent ae){
     updateMatches(); 
    }

    public void updateMatches(){
     int matchesCount=0;

     data.findColumn(variable);

     numericalComparison=true;
     stringComparison=true;

     int condcolumn=data.findColumn( (String)variables.getSelectedItem() );

     for( int rowit=0; rowit<data.getRowCount(); rowit++ ){
      // The cast requires the condition column to hold String values.
      String val = (String)data.getValueAt(rowit,condcolumn);
      if( isCondition(val,condvalue.getText(),condtype.getSelectedIndex()) ){
        matchesCount++;
      }
     }

     // Example: for column values "5" and "abc" checked against "5", the first row clears
     // stringComparison and the second clears numericalComparison, giving "various comparison!".
     // An empty table leaves both flags set and reports numerical.
     matches.setText( "Matches: "+matchesCount+( numericalComparison?" (numerical comparison)":(stringComparison?" (string comparison)":" (various comparison!)") ) );

    }

    public void apply(){
     // Perform the actual recoding.

     int varcolumn=data.findColumn(variable);
     // Each row is tested before its own cell is written, so recoding the condition column itself
     // still changes each matching row exactly once.
     int condcolumn=data.findColumn( (String)variables.getSelectedItem() );

     for( int rowit=0; rowit<data.getRowCount(); rowit++ ){
      String val = (String)data.getValueAt(rowit,condcolumn);
      if( isCondition(val,condvalue.getText(),condtype.getSelectedIndex()) ){
       data.setValueAt( newvalue.getText(), rowit, varcolumn );
      }
     }

     // Tells the table's listeners that any row may have changed, so views repaint.
     data.fireTableDataChanged();
     // Recounting shows the result: setting x to 2 where x is 1 drops the match count to 0
     // afterwards.
     updateMatches();
     
    }

    public void caretUpdate(CaretEvent ce){
     updateMatches(); 
    }

    private boolean isCondition( String value1, String value2, int condition ){
     // The checkbox is read on each call, so toggling it takes effect on the next recount.
     boolean forced=forceStringComparison.isSelected();
     // Example: "10" is larger than "9" numerically, but under forced string comparison "10" is
     // smaller, because '1' sorts before '9'.
     if( Data.isNumber(value1) && Data.isNumber(value2) && !forced ){
      // numerical comparison
      stringComparison=false;
      Double n1=Double.parseDouble(value1);
      Double n2=Double.parseDouble(value2);
      switch( condition ){
       case 0:
        if( n1.compareTo(n2)==0 ){
         return true;
        }else{
         return false;
        }
       case 1:
        if( n1.compareTo(n2)!=0 ){
         return true;
        }else{
         return false;
        }
       case 2:
        if( n1.compareTo(n2)<0 ){
         return true;
        }else{
         return false;
        }
       case 3:
        if( n1.compareTo(n2)>0 ){
         return true;
        }else{
         return false;
        }
       // Any other condition index matches nothing.
       default:
        return false;
      }
     }else{
      // string comparison
      numericalComparison=false;
      switch( condition ){
        case 0:
          if( value1.compareTo( value2 )==0 ){
           return true;
          }else{
           return false;
          }
        case 1:
          if( value1.compareTo( value2 )!=0 ){
           return true;
          }else{
           return false;
          }
        case 2:
          if( value1.compareTo( value2 )<0 ){
           return true;
          }else{
           return false;
          }
        case 3:
          if( value1.compareTo( value2 )>0 ){
           return true;
          }else{
           return false;
          }
        default:
         return false; 
       } 
      }
     }
       
}
