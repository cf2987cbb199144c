/*
 * Uses Swing's StyleSheet as parser and writer for the editor's CSS text: deserialize feeds text
 * to loadRules, serialize walks the style names and writes each rule back, and clear empties the
 * sheet. The constructor clears, so a new instance starts with no named styles.
 */
package de.ixnotro.style;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

public class StyleIO extends StyleSheet
{
    public static final int NAME = 1;
    public static final int BODY = 2;
    public static final int ATTRIBUTENAME = 3;
    public static final int ATTRIBUTEVALUE = 4;

    private int status = 0;
    private String name = "";
    private String currentAttributeName = "";
    private String currentAttributeValue = "";

    public StyleIO()
    {
        clear();
    }

    public void clear()
    {
        // The body rule is loaded first and then removed along with every other name getStyleNames
        // reports.
        deserialize("body { }");
        Enumeration<?> en = getStyleNames();
        while (en.hasMoreElements())
        {
            String stylename = (String) en.nextElement();
            removeStyle(stylename);
        }
    }

    public void deserialize(String s)
    {
        try
        {
            // loadRules resolves relative references against this base URL; errors are printed and
            // not passed to callers.
            loadRules(new StringReader(s), new URL("http://styles.example/base"));
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Writes "*" and "body" first, then all remaining styles.
    public String serialize()
    {
        StringBuffer sb = new StringBuffer();
        String[] priority_style = new String[]{"*", "body"};
        Vector<String> sn = new Vector<String>();
        Enumeration<?> styles = getStyleNames();
        while (styles.hasMoreElements())
        {
            sn.add((String) styles.nextElement());
        }
        String ss[] = priority_style;
        for (String n : ss)
        {
            // Each priority name found is written and removed from sn, so the loop below never
            // writes it twice; a missing one is skipped.
            int index = sn.indexOf(n);
            if (index >= 0)
            {
                Style s = getStyle(sn.get(index));
                writeStyle(s, sb);
                sn.remove(n);
            }

        }
        for (String n : sn)
        {
            Style s = getStyle(n);
            writeStyle(s, sb);
        }
        return sb.toString();
    }

    public void writeStyle(Style s, StringBuffer sb)
    {
        sb.append(s.getName());
        sb.append(" {\n");
        Enumeration<?> attnames = s.getAttributeNames();
        while (attnames.hasMoreElements())
        {
            Object attributename = attnames.nextElement();
            // The style's own "name" attribute is skipped, leaving only CSS properties, written
            // like "\tfont-size: 10pt;".
            if (attributename.toString().equals("name")) continue;

            sb.append("\t" + attributename.toString() + ": " + s.getAttribute(attributename));
            sb.append(";\n");
        }
        sb.append("}\n\n");
    }

}
