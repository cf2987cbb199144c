package de.ixnotro.style;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;

/**
 * One border side: its style, colour and width, read from and written as "style colour widthpx".
 */
public class Border
{
public static final int SOLID=0;
public static final int DOTTED=1;
public static final int DASHED=2;
public static final int DOUBLE=4;

public float width;
public Color color;
public int style;


public Border(int w)
{
width=0;
color=Color.BLACK;
style=SOLID;
width=w;
}
public void parseBorder(Style s,CSS.Attribute at)
{
// Java's StyleSheet keeps a loaded shorthand such as "border-top: dashed #ff0000 2px" as its parts
// border-top-style, -color and -width; they are read where the shorthand is not defined.
String st=s.isDefined(at)?s.getAttribute(at).toString():parts(s,at);
if(!st.isEmpty())
{
 String[] borderstyle=st.split(" ");
 // Only a value with three tokens is parsed. For example, "dashed #ff0000 2px" gives DASHED, red
 // and 2.0. Any other value leaves all fields unchanged, and an unknown style word keeps the
 // previous style.
 if(borderstyle.length==3)
 {
  String ss=borderstyle[0];
  if(ss.equalsIgnoreCase("solid")) style=SOLID;
  else
  if(ss.equalsIgnoreCase("dotted")) style=DOTTED;
  else
  if(ss.equalsIgnoreCase("dashed")) style=DASHED;
  else
  if(ss.equalsIgnoreCase("double")) style=DOUBLE;

  color=parseColor(borderstyle[1]);

  // A width that is not numeric after "px" is removed keeps the previous width.
  try { width=Float.parseFloat(borderstyle[2].replaceAll("px","")); }
  catch(NumberFormatException e) { }
 }
}
}
/**
 * The side's style, colour and width parts that are defined, joined in the shorthand's order.
 */
private static String parts(Style s,CSS.Attribute at)
{
String st="";
for(String p:new String[]{"-style","-color","-width"})
 if(s.isDefined(CSS.getAttribute(at+p))) st+=" "+s.getAttribute(CSS.getAttribute(at+p));
return st.trim();
}
public String cssDefinition()
{
String ss="solid";
   switch(style)
   {
	case SOLID:  ss="solid"; break;
	case DOTTED: ss="dotted"; break;
	case DASHED: ss="dashed"; break;
	case DOUBLE: ss="double"; break;
   }
// Width is a float, so the output reads like "solid #000000 2.0px".
return ss+" "+StyleElement.toHexColor(color)+" "+width+"px";
}
public BasicStroke createStroke()
{
if(style==Border.DOTTED) 
{
  // Dotted is 3 units on and 3 off; dashed is 10 on and 3 off.
  return new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,5.0f,new float[]{3.0f,3.0f},1);
}
else
if(style==Border.DASHED) 
{
  return new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,5.0f,new float[]{10.0f,3.0f},1);
}
else
{
  return new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);
}
}

public static Color parseColor(String s)
{
 s=s.replaceAll("#","");
 // Anything other than six characters after removing '#' gives white. Non-hex characters throw
 // NumberFormatException.
 if(s.length()==6)
 {
  String rs=s.substring(0,2);
  String gs=s.substring(2,4);
  String bs=s.substring(4,6);
  int r=Integer.parseInt(rs,16);
  int g=Integer.parseInt(gs,16);
  int b=Integer.parseInt(bs,16);
  return new Color(r,g,b);
 }
 return Color.WHITE;
}
}
