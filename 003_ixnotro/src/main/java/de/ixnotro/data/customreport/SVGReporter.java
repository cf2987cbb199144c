/*
 * Turns an XML report description into SVG documents by handing each element to an item class
 * chosen by its tag. build(XMLNode) walks every child, and build(StringBuffer) parses text and
 * uses only the first item under 'report'. Both pass the same DataHolder to SVGTrend, SVGGeo or
 * SVGXSLT. SVGGeo finishes by calling writeOut. writeOut asks the user for a target file, writes
 * the SVG as UTF-8 and then tries to render a PNG beside it with Batik.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.util.CommonFileSelector;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

public class SVGReporter {

	/**
	 * The same data set is given to every item built.
	 */
	private DataHolder data;
	
	public SVGReporter(DataHolder d) {
		this.data=d;
	}
	
	
	/**
	 * Tags match ignoring case. Text content nodes are skipped, and unknown tags are logged and
	 * skipped without stopping the loop.
	 */
	public void build(XMLNode node) {
		List<XMLNode> items = node.getAll();
		Iterator<XMLNode> e = items.iterator();
		while (e.hasNext()) {
			XMLNode item = e.next();
			if (XMLNode.isContentNode(item))
				continue;
			if(item.getTag().equalsIgnoreCase("TREND")) {
				SVGReportItem report=new SVGTrend();
				report.build(item, data);				
			} else if(item.getTag().equalsIgnoreCase("GEO")) {
				SVGReportItem report=new SVGGeo();
				report.build(item, data);				
			} else if(item.getTag().equalsIgnoreCase("SVGXSLT")) {
				SVGReportItem report=new SVGXSLT();
				report.build(item, data);
			} else
				System.out.println("not available " + item.getTag());
		}
	}
	
	public void build(StringBuffer content) {
		SimpleXML xml=new SimpleXML();
		try {
			XMLNode root=xml.parse(content);
			XMLNode rep=root.getFirst("report");
			if(rep==null) {
				System.out.println("no report ");
				return;
			}
			// Any further children of 'report' are ignored.
			XMLNode item=rep.getFirst();
			if(item.getTag().equalsIgnoreCase("TREND")) {
				SVGReportItem report=new SVGTrend();
				report.build(item, data);				
			} else if(item.getTag().equalsIgnoreCase("GEO")) {
				SVGReportItem report=new SVGGeo();
				report.build(item, data);								
			} else if(item.getTag().equalsIgnoreCase("SVGXSLT")) {
				SVGReportItem report=new SVGXSLT();
				report.build(item, data);				
			} else 
				System.out.println("not available " + item.getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Cancelling the dialog writes nothing.
	 */
	public static void writeOut(StringBuffer sb) {
		try {
			CommonFileSelector chooser = new CommonFileSelector();
			chooser.addExtension("svg", "SVG Document");
			chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
	        int res = chooser.showSaveDialog(null);
	        if (res == JFileChooser.APPROVE_OPTION) {
			    File file = chooser.getSelectedFile();
			    // Remembers the chosen folder so the next dialog opens there.
			    QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
				try {
					writer.write(sb.toString());
				} finally {
					writer.close();
				}
				String inname=file.getName();
				// The PNG name is the file name up to its first dot: "map.v2.svg" becomes
				// "map.png" in the same folder.
				String inparts[]=inname.split("\\.");
				String nn=inparts[0];
				try {
					ClassLoader cl=ClassLoader.getSystemClassLoader();
					// Probes for Batik before transcoding. Any failure, including one during
					// transcoding, prints the same message and leaves the SVG file in place.
					cl.loadClass("org.apache.batik.transcoder.image.PNGTranscoder");
					PNGTranscoder t=new PNGTranscoder();
					FileInputStream istream=new FileInputStream(file);
					try {
						TranscoderInput input=new TranscoderInput(istream);
						File png=new File(file.getParentFile().toString() + "/" + nn + ".png");
						OutputStream ostream=new FileOutputStream(png);
						try {
							TranscoderOutput output=new TranscoderOutput(ostream);
							t.transcode(input, output);
							ostream.flush();
						} finally {
							ostream.close();
						}
					} finally {
						istream.close();
					}
				} catch (Exception ex) {
					System.out.println("could not convert to png batik library is missing");
					
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
}
