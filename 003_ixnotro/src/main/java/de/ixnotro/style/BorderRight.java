/*
 * Draws a vertical line for the right border of the "table.item1" rule and edits that border.
 * Entering with the cursor adds a width spinner and three stacked style buttons at x 555 and 560
 * and lightens the line; leaving removes them and restores the colour. Any width or style change
 * ends in stateChanged, which rebuilds the stroke, writes the border-right shorthand and notifies
 * listeners. setStyle stores the sheet and creates the rule, so it is needed before the controls
 * are used.
 */
package de.ixnotro.style;

import de.ixnotro.QtafiClient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;

public class BorderRight extends StyleElement implements ChangeListener
{
private Color paint=Color.WHITE;
private BasicStroke stroke=new BasicStroke(1);
/**
 * Restored after each draw; this stroke is 1 pixel wide.
 */
private BasicStroke standardstroke=new BasicStroke(1);
private JSpinner borderwidth=new JSpinner();
private BorderStyle borderstyle=new BorderStyle();
private Border border=new Border(0);

public BorderRight(int ox,int oy,int lx,int ly)
{
super(ox,oy,lx,ly);
borderwidth.setFont(new java.awt.Font("Arial",java.awt.Font.PLAIN,9));
borderwidth.setBounds(555,150,30,15);
borderwidth.addChangeListener(this);
borderstyle.setBounds(560,180,20,55);
}
public String getStyleName()
{
return "Border right";
} 
public void cursorInside(int x, int y)
{
paint=lighter(border.color);
// Moves the drawn line one pixel right and down, and cursorOutside moves it back.
offsetX+=1;
offsetY+=1;
add(borderwidth);
add(borderstyle);
forceRepaint();
}
public void cursorOutside(int x, int y)
{
paint=border.color;
offsetX-=1;
offsetY-=1;
remove(borderwidth);
remove(borderstyle);
forceRepaint();
}
public void popup(int x,int y)
{
// On cancel nothing changes. Otherwise the colour is written with the border's style and width.
Color cc=StyleEditor.colorchooser.showDialog(border.color);
if(cc==null) return;
border.color=cc;
Style s=style.getStyle("table.item1");
if(s!=null)
{
 // A solid border 3 wide, for example, is written as "solid", the colour from toHexColor and
 // "3.0px".
 s.addAttribute(CSS.Attribute.BORDER_RIGHT,border.cssDefinition());
}
forceRepaint();
}
public void setStyle(StyleIO css)
{
style=css;
Style s=css.getStyle("table.item1");
if(s==null) s=css.addStyle("table.item1",null);
border.parseBorder(s,CSS.Attribute.BORDER_RIGHT);
stroke=border.createStroke();
// A changed value makes the spinner fire stateChanged, which writes the parsed border back into
// the rule stored just above.
borderwidth.setValue((int)border.width);
borderstyle.solid.setSelected(border.style==border.SOLID);
borderstyle.dotted.setSelected(border.style==border.DOTTED);
borderstyle.dashed.setSelected(border.style==border.DASHED);
paint=border.color;
forceRepaint();
}
public void paint(Graphics2D g)
{
int width=((Integer)borderwidth.getValue()).intValue();
// A spinner value of zero draws nothing.
if(width==0) return;
g.setColor(paint);
g.setStroke(stroke);
g.drawLine(offsetX+10,offsetY,offsetX+10,offsetY+lengthY);
g.setStroke(standardstroke);
}

public void stateChanged(ChangeEvent ce)
{
 border.width=((Integer)borderwidth.getValue()).intValue();
 stroke=border.createStroke();
 // The rule comes from setStyle. The event argument is unused, so the buttons pass null.
 Style s=style.getStyle("table.item1");
 s.addAttribute(CSS.Attribute.BORDER_RIGHT,border.cssDefinition());
 notifyChangeListener();
 forceRepaint();
}

class BorderStyle extends JPanel
{
 /**
  * Each button's handler clears the other two, so at most one stays selected through the buttons.
  */
 JToggleButton solid;
 JToggleButton dotted;
 JToggleButton dashed;

 BorderStyle()
 {
  setSize(20,55);
  setLayout(null);
  solid=new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/solid.png")));
  solid.setFont(new java.awt.Font("Arial",java.awt.Font.PLAIN,8));
  solid.setBounds(1,1,18,18);
  solid.addActionListener(new ActionListener(){
  public void actionPerformed(ActionEvent ae)
  {
   dotted.setSelected(false);
   dashed.setSelected(false);
   border.style=border.SOLID;
   stateChanged(null);
  }
  });
  add(solid);

  dotted=new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/dotted.png")));
  dotted.setFont(new java.awt.Font("Arial",java.awt.Font.PLAIN,8));
  dotted.setBounds(1,19,18,18);
  dotted.addActionListener(new ActionListener(){
  public void actionPerformed(ActionEvent ae)
  {
   solid.setSelected(false);
   dashed.setSelected(false);
   border.style=border.DOTTED;

   stateChanged(null);
  }
  });
  add(dotted);

  dashed=new JToggleButton(new ImageIcon(QtafiClient.class.getClassLoader().getResource("de/images/dashed.png")));
  dashed.setFont(new java.awt.Font("Arial",java.awt.Font.PLAIN,8));
  dashed.setBounds(1,37,18,18);
  dashed.addActionListener(new ActionListener(){
  public void actionPerformed(ActionEvent ae)
  {
   solid.setSelected(false);
   dotted.setSelected(false);
   border.style=border.DASHED;

   stateChanged(null);
  }
  });
  add(dashed);

 }

}
}
