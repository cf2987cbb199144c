/*
 * Builds an SVG map of Germany with data circles drawn over it, and hands the finished text to
 * SVGReporter.writeOut for saving. build writes the canvas, loads the map resource and fits a
 * projection from two reference points through adjust. It then copies the map's SVG shapes and
 * draws circles from the 'paint' and 'paint-point' elements. The projection fields set by adjust
 * are read by both transform overloads, so adjust must run before any transform. Place codes are
 * resolved by matchPoint against a place list that is parsed once and kept in geodata.
 */
package de.ixnotro.data.customreport;

import de.ixnotro.QtafiClient;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.statistic.IntegerDistribution;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.NumberFormatter;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SVGGeo extends SVGReportItem {
	
	final static int OFFSET_TOP=10;
	final static int OFFSET_LEFT=50;

	final static int WIDTH=1000;
	final static int HEIGHT=630;
	/**
	 * The frame is 60 smaller than the canvas on each axis: 940 by 570.
	 */
	public final static int FRAME_WIDTH=WIDTH-60;
	public final static int FRAME_HEIGHT=HEIGHT-60;
	
	public final static int STROKE_WIDTH=2;
	

	public static String colors[]={"#de4337", "#e6ab1f", "#e6e41f", "#4ea11c", "#08b29c", "#3a3aed", "#6a14a6", "#b2588d","#000000"};
	
	/**
	 * Holds the whole SVG text across build and paint, and is never cleared, so each instance
	 * produces one document.
	 */
	private StringBuffer result=new StringBuffer();
	
	/**
	 * Written by adjust and read by transform. adjustment is the mid-latitude in degrees, and its
	 * cosine shrinks longitude differences to make them comparable with latitude differences.
	 */
	private double adjustment, angle, scale_x, scale_y, offset_long, offset_lat, offset_x, offset_y;
	
	/**
	 * Caches the parsed place list from the first matchPoint call onward.
	 */
	private XMLNode geodata=null;
	
	public void build(XMLNode node, DataHolder data) {
		this.result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		result.append("<svg width=\"" + SVGGeo.WIDTH + "\" height=\"" + SVGGeo.HEIGHT + "\" xmlns=\"http://www.w3.org/2000/svg\">\n" );
		result.append("<style type=\"text/css\" >\n");
		result.append("text { font-family:Arial; \n");
		result.append("\t font-size:12; \n");
		result.append("}\n");
		result.append("line { stroke-width:" + SVGGeo.STROKE_WIDTH + "; }\n");
		result.append("</style>\n");
		result.append("<g id=\"background\">\n");
		result.append("<rect x=\"0\" y=\"0\" width=\"" + (SVGGeo.WIDTH-0) + "\" height=\"" + (SVGGeo.HEIGHT-0) + "\" style=\"fill:#FFF;stroke:#000;\" />\n");
		result.append("</g>\n");

		// read the map xml
		XMLNode map=node.getFirst("map");
		// Without a 'map' element, only the background and closing tag are written, and the file
		// is still saved.
		if(map!=null) {
			// The scale text goes unchecked into the group's transform attribute.
			String scale="0.7";
			if(map.hasAttribute("scale"))
				scale=map.getAttribute("scale");
			String region=map.getAttribute("region");
			// Only 'germany' is drawn; any other region yields the empty framed canvas.
			if(region.equalsIgnoreCase("germany")) {
				SimpleXML xml=new SimpleXML();
				try {
					XMLNode root=xml.parse(QtafiClient.class.getClassLoader()
							.getResourceAsStream("de/resources/germany.xml"));
					XMLNode mm=root.getFirst("map");
					// Returns before writeOut, so no file is saved.
					if(mm==null)
						return;
					XMLNode adjust=mm.getFirst("adjusting");
					if(adjust!=null) {
						List<XMLNode>adpoints=adjust.get("point");
						// With fewer than two reference points the projection fields stay zero,
						// and every transform returns the point (0,0).
						if(adpoints.size()>=2) {
							adjust(adpoints.get(0), adpoints.get(1));
						}
					}
					
					XMLNode mapdata=mm.getFirst("svgmapdata");
					// A single scale group wraps the map and all circles, so transform results are
					// in unscaled map coordinates.
					result.append("<g transform=\"scale(" + scale + ")\">\n");
					StringBuffer mapText=new StringBuffer();
					Iterator<XMLNode> mapIterator=mapdata.getAll().iterator();
					while (mapIterator.hasNext()) {
						XMLNode mapItem = mapIterator.next();
						// Each child of 'svgmapdata' is copied verbatim as map geometry.
						mapItem.serialize(mapText);
					}
					result.append(mapText);
					
					// now paint the data on top
					List<XMLNode> paints=node.get("paint");
					Iterator<XMLNode> paintIterator=paints.iterator();
					while (paintIterator.hasNext()) {
						XMLNode paintItem = paintIterator.next();
						this.paint(paintItem, data);
					}
					
					List<XMLNode> points=node.get("paint-point");
					Iterator<XMLNode> pointIterator=points.iterator();
					while (pointIterator.hasNext()) {
						XMLNode paintPoint = pointIterator.next();
						String col = "#0000ff";
						if(paintPoint.hasAttribute("color"))
							 col=paintPoint.getAttribute("color");
						String rad = "5";
						if(paintPoint.hasAttribute("radius"))
							 rad=paintPoint.getAttribute("radius");
						// A place code is looked up in the place list, and an unknown code
						// silently draws nothing.
						if(paintPoint.hasAttribute("kfz")) {
							String kfz=paintPoint.getAttribute("kfz");
							EarthPoint ep=matchPoint(kfz);
							if(ep!=null) {
								Point2D xy=transform(ep.getLongitude(), ep.getLatitude());
								this.result.append("<circle cx=\"" + xy.getX() + "\" cy=\"" + xy.getY() + 
										"\" r=\"" + rad + "\" style=\"fill:" + col + "\" />\n");	
							}
						} else {
							// Without a code, raw coordinates are required; a missing or malformed
							// value throws into the catch below and aborts the save.
							Point2D xy=transform(Double.parseDouble(paintPoint.getAttribute("longitude")), 
									Double.parseDouble(paintPoint.getAttribute("latitude")));
							this.result.append("<circle cx=\"" + xy.getX() + "\" cy=\"" + xy.getY() + 
									"\" r=\"" + rad + "\" style=\"fill:" + col + "\" />\n");							
						}
					}

					result.append("</g>\n");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}							
			}
		}
		this.result.append("</svg>\n");
		SVGReporter.writeOut(this.result);
	}
	
	/**
	 * Fits an axis-aligned linear map from two reference points. Example: points at (lat
	 * 47.550558, lon 7.591127, x 100, y 767) and (53.916667, 14.25, 528, 112) give adjustment ≈
	 * 50.73 and cosine ≈ 0.633. The scaled longitude delta is then ≈ 4.21, so scale_x ≈ 428/4.21 ≈
	 * 101.6, and scale_y ≈ -655/6.37 ≈ -102.9. The negative scale flips north to the top. The
	 * first point becomes the origin. Equal latitudes or longitudes make a scale infinite or NaN.
	 */
	public void adjust(XMLNode first, XMLNode second) {
		double lat1=Double.parseDouble(first.getAttribute("latitude"));
		double lo1=Double.parseDouble(first.getAttribute("longitude"));
		double lat2=Double.parseDouble(second.getAttribute("latitude"));
		double lo2=Double.parseDouble(second.getAttribute("longitude"));
		this.adjustment=lat1+(lat2-lat1)/2;
		double delta_lo=lo2*Math.cos(Math.PI*adjustment/180)-lo1*Math.cos(Math.PI*adjustment/180);
		double delta_la=lat2-lat1;
		double x1=Double.parseDouble(first.getAttribute("x"));
		double y1=Double.parseDouble(first.getAttribute("y"));
		double x2=Double.parseDouble(second.getAttribute("x"));
		double y2=Double.parseDouble(second.getAttribute("y"));
		double delta_x=x2-x1;
		double delta_y=y2-y1;
		this.scale_x=delta_x/delta_lo;
		this.scale_y=delta_y/delta_la;
		double beta=Math.atan(delta_lo/delta_la);
		if(beta<0) 
			beta+=2*Math.PI;
		double alpha=Math.atan(delta_x/delta_y);
		if(alpha<0)
			alpha+=2*Math.PI;
		double angle=-beta+alpha;
		this.offset_x=x1;
		this.offset_y=y1;
		this.offset_lat=lat1;
		this.offset_long=lo1;
	}

	/**
	 * Measures offsets from the first reference point and scales them. With the example from
	 * adjust, longitude 9.59 and latitude 51.3167 give x ≈ 100 + 101.6 × 1.265 ≈ 228.5 and y ≈ 767
	 * - 102.9 × 3.766 ≈ 379.5.
	 */
	public Point2D transform(double longitude, double latitude) {
		double delta_long=longitude*Math.cos(Math.PI*adjustment/180)-offset_long*Math.cos(Math.PI*adjustment/180);
		double delta_lat=latitude-offset_lat;
		double x=offset_x+scale_x*delta_long;
		double y=offset_y+scale_y*delta_lat;
		return new Point2D.Double(x, y);
	}

	/**
	 * Uses the same formula as the coordinate overload, reading the point's fields directly.
	 */
	public Point2D transform(EarthPoint ep) {
		double delta_long=ep.longitude*Math.cos(Math.PI*adjustment/180)-offset_long*Math.cos(Math.PI*adjustment/180);
		double delta_lat=ep.latitude-offset_lat;
		double x=offset_x+scale_x*delta_long;
		double y=offset_y+scale_y*delta_lat;
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Scans the place list linearly on every call and compares codes ignoring case. The returned
	 * point is named with the queried string, not the stored spelling. If parsing fails, the error
	 * is printed, null is returned and geodata stays null, so the next call parses again.
	 */
	public EarthPoint matchPoint(String kfz) {
		try {
			if(geodata==null) {
				SimpleXML mapping=new SimpleXML();
				geodata=mapping.parse(QtafiClient.class.getClassLoader()
						.getResourceAsStream("de/resources/orte.xml"));
			}
			Iterator<XMLNode> posit=geodata.getAll().iterator();
			while(posit.hasNext()) {
				XMLNode pos=posit.next();
				if(pos.hasAttribute("kfz") && pos.getAttribute("kfz").equalsIgnoreCase(kfz)) {
					return new EarthPoint(Double.parseDouble(pos.getAttribute("longitude")), 
							Double.parseDouble(pos.getAttribute("latitude")), kfz);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Counts how often each value of the named variable occurs, then draws one translucent circle
	 * per value that matches a known place code.
	 */
	public void paint(XMLNode point, DataHolder data) {
		String variable=point.getAttribute("variable");
		String color="#ff0000";
		if(point.hasAttribute("color"))
			color=point.getAttribute("color");
		// Without a 'variable' attribute nothing is drawn, not even an error.
		if(variable==null)
			return;
		// Starting at -1 lets the first counted key set max.
		int max=-1;
		String maxkey="";
		IntegerDistribution distribution=new IntegerDistribution();
		int cases=StatisticTools.univariateDistribution(data, variable, distribution);
		Hashtable<String, Integer>counts=new Hashtable<String, Integer>();
		Iterator<String>it=distribution.getKeys().iterator();
		while(it.hasNext()) {
			String key=it.next();
			// Keys starting with "__" and the value "-9" are skipped entirely.
			if(key.startsWith("__") || key.equals("-9"))
				continue;
			int occurrences=distribution.get(key);
			if(occurrences<0)
				continue;
			// Keys are merged by upper case: "ks" with 3 and "KS" with 2 become "KS" with 5. max
			// tracks the largest merged total.
			if(counts.containsKey(key.toUpperCase())) {
				counts.put(key.toUpperCase(), occurrences+counts.get(key.toUpperCase()));
			} else {
				counts.put(key.toUpperCase(), occurrences);					
			}
			if(counts.get(key.toUpperCase())>max) {
				max=counts.get(key.toUpperCase());
				maxkey=key;
			}
		}
		Iterator<String> it1=counts.keySet().iterator();
		while(it1.hasNext()) {
			String key=it1.next();
			EarthPoint po=matchPoint(key);
			if(po==null)
				continue;
			int occurrences=counts.get(key);
			// By default the radius is the percentage of all cases, truncated: 5 of 200 gives 2.
			int rad=(int)(occurrences/(double)cases*100);
			if(point.hasAttribute("norm"))
				rad=(int)((double)occurrences/(double)max*Double.parseDouble(point.getAttribute("norm")));
			Point2D xy=transform(po);
			String xs=NumberFormatter.format("####.0", '.', xy.getX());
			String ys=NumberFormatter.format("####.0", '.', xy.getY());
			// The circle id is the upper-cased key, because matchPoint names the point after its
			// argument.
			result.append("<circle cx=\"" + xs + "\" cy=\"" + ys + "\" r=\"" +
					rad + "\" style=\"fill:" + color + ";opacity:0.4\" id=\"" + po.name + "\" />\n");			
		}
	}
	
	// test of the projection with some geographical locations
	public static void main(String[] args) {
		// Repeats adjust's arithmetic on fixed reference points and prints the projected positions
		// of two cities, so the formula can be checked by hand.
		EarthPoint source1=new EarthPoint(7.591127, 47.550558, "Basel");
		EarthPoint source2=new EarthPoint(14.25, 53.916667, "Swinem\u00fcnde");
		Point2D dest1=new Point2D.Double(100, 767);
		Point2D dest2=new Point2D.Double(528, 112);
		double adjustment=source1.getLatitude()+(source2.getLatitude()-source1.getLatitude())/2;
		System.out.println("Adjustment " + adjustment);
		double delta_lo=source2.getLongitude()*Math.cos(Math.PI*adjustment/180)-source1.getLongitude()*Math.cos(Math.PI*adjustment/180);
		double delta_la=source2.getLatitude()-source1.getLatitude();
		double delta_x=dest2.getX()-dest1.getX();
		double delta_y=dest2.getY()-dest1.getY();
		System.out.println("Delta: long=" + delta_lo + ", lat=" + delta_la + ", x=" + delta_x + ", y=" + delta_y);
		double length_source=Math.sqrt(Math.pow(delta_lo, 2)+Math.pow(delta_la, 2));
		double length_dest=Math.sqrt(Math.pow(delta_x, 2)+Math.pow(delta_y, 2));
		double scale=length_dest/length_source;
		double scale_x=delta_x/delta_lo;
		double scale_y=delta_y/delta_la;
		System.out.println("Scale: " + scale + ", x=" + scale_x + ", y=" + scale_y);
		double beta=Math.atan(delta_lo/delta_la);
		if(beta<0) 
			beta+=2*Math.PI;
		double alpha=Math.atan(delta_x/delta_y);
		if(alpha<0)
			alpha+=2*Math.PI;
		// The rotation is printed as zero; beta and alpha are computed but not applied.
		double angle=0;
		System.out.println("Angle " + angle);
		EarthPoint kassel=new EarthPoint(9.59, 51.3167, "KS");
		double delta_ks_long=kassel.getLongitude()*Math.cos(Math.PI*adjustment/180)-source1.getLongitude()*Math.cos(Math.PI*adjustment/180);
		double delta_ks_lat=kassel.getLatitude()-source1.getLatitude();
		System.out.println("Delta Kassel: long=" + delta_ks_long + ", lat=" + delta_ks_lat);
		double kasselx=dest1.getX()+scale_x*delta_ks_long;
		double kassely=dest1.getY()+scale_y*delta_ks_lat;
		System.out.println("Kassel x=" + kasselx + ", y=" + kassely);
		EarthPoint berlin=new EarthPoint(13.4, 52.5167, "B");
		double delta_b_long=berlin.getLongitude()*Math.cos(Math.PI*adjustment/180)-source1.getLongitude()*Math.cos(Math.PI*adjustment/180);
		double delta_b_lat=berlin.getLatitude()-source1.getLatitude();
		double berlinx=dest1.getX()+scale_x*delta_b_long;
		double berliny=dest1.getY()+scale_y*delta_b_lat;
		System.out.println("Berlin x=" + berlinx + ", y=" + berliny);
	}
	
	
	/**
	 * Holds a longitude/latitude pair with a name. The constructor takes longitude first.
	 */
	static class EarthPoint {
		private double latitude, longitude;
		private String name;
		
		public EarthPoint(double lng,double lat,String id) {
			this.longitude=lng;
			this.latitude=lat;
			this.name=id;
		}
		
		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
		
		
		/**
		 * Orders by latitude, then by longitude when latitudes are equal.
		 */
		public int compareTo(EarthPoint ap) {
			if(Double.compare(this.latitude, ap.latitude)==0)
				return Double.compare(this.longitude, ap.longitude);
			else
				return Double.compare(this.latitude, ap.latitude);
		}
	}
}
