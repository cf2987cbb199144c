/*
 * Reads a tab-separated text file from a fixed local path and turns each line into a "kante" node.
 * Chosen columns become named attributes on that node, and each node is appended to the "otc"
 * root. The whole tree is then printed through SimpleXML.serialize.
 */
package de.ixnotro.util.xml;

import java.io.BufferedReader;
import java.io.FileReader;

public class XMLTester {

	/** The root. */
	XMLNode root=new XMLNode("otc");
	
	/**
	 * Instantiates a new xML tester.
	 */
	XMLTester()
	{
		SimpleXML sx=new SimpleXML();
		String path="C:\\Projekte\\vw\\Tabellen\\wegkante.txt";
		FileReader fr = null;
	      
		try {
			fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while((line = br.readLine()) != null)
			{
				XMLNode ka=new XMLNode("kante");
				// Column 9 is skipped. A line with fewer than 13 columns throws, and the catch
				// below stops reading, but the nodes built so far are still printed.
				String[] tabs=line.split("\t");
				ka.setAttribute("id",tabs[0]);
				ka.setAttribute("quelle",tabs[1]);
				ka.setAttribute("senke",tabs[2]);
				ka.setAttribute("typ",tabs[3]);
				ka.setAttribute("richtung",tabs[4]);
				ka.setAttribute("kapazitaet",tabs[5]);
				ka.setAttribute("laenge",tabs[6]);
				ka.setAttribute("geschwindigkeit",tabs[7]);
				ka.setAttribute("funktion",tabs[8]);
				ka.setAttribute("verknuepfung",tabs[10]);
				ka.setAttribute("stau_meldegrenze",tabs[11]);
				ka.setAttribute("bereich",tabs[12]);
				
				root.append(ka);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		   System.out.println(sx.serialize(root));
	}
	
	/**
	 * The main method.
	 * 
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		new XMLTester();
	}
}
