/*
 * Holds one raster image for a form item and stores it in an XML node as MIME Base64 PNG data,
 * together with its size, position, id and file name. The image comes either from loadImage, which
 * redraws a file into an RGB BufferedImage, or from read, which decodes it back from the node.
 * write emits the image nodes only when both image and id exist, and read restores them before
 * handing the node to the superclass. Ids follow a static counter, so the first one is "img1",
 * then "img2", and so on; reserveImageId moves the counter past any loaded id so that later items
 * don't reuse it.
 */
package de.ixnotro.codebook.composite;

import de.ixnotro.editor.format.IMAGEFormatter;
import de.ixnotro.editor.property.ImagePropertyGUI;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import java.util.Base64;

public class IMAGE extends FormItem {

	/**
	 * Next number for generated ids, shared by every IMAGE instance.
	 */
	private static int imagenum = 1;
	
	/**
	 * The MIME encoder splits its output into lines, and the MIME decoder skips those line
	 * separators when reading back.
	 */
	Base64.Decoder dec = Base64.getMimeDecoder();
	
	Base64.Encoder enc = Base64.getMimeEncoder();
	
	private BufferedImage image = null;
	
	private String imageid = null;
	
	private String file = null;
	
	private String position = "left";
	
	public IMAGE() {
		formatter = new IMAGEFormatter();
		// Each constructed item takes a number, even one whose id read later replaces.
		imageid = "img" + imagenum;
		imagenum++;
	}

	/**
	 * 
	 * @param pos the position of the image, e.g. "left"
	 */
	public void setPosition (String pos) {
		this.position = pos;
	}
	
	/**
	 * 
	 * @return the position of the image, "left" by default
	 */
	public String getPosition () {
		return position;
	}
	
	public void loadImage (File file) {
		try {
			// The name is set before decoding, so a failed read still records it while image keeps
			// its earlier value.
			this.file = file.getName();
			BufferedImage im = ImageIO.read(file);
			// Redrawing into TYPE_INT_RGB drops any alpha channel and gives a fixed three-band
			// pixel layout.
			image = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D)image.getGraphics();
			g.drawImage(im, 0, 0, null);
			g.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public String getFile () {
		return file;
	}
	
	public void read(XMLNode doc) {
		XMLNode pos = doc.getFirst("position");
		if (null != pos) {
			this.position = pos.getContent();
		}
		XMLNode size = doc.getFirst("size");
		XMLNode imgid = doc.getFirst("imageid");
		XMLNode imgdata = doc.getFirst("data");
		// Image fields are restored only when both imageid and data exist; position and the
		// superclass fields are read either way.
		if (null != imgid && null != imgdata) {
			Integer w = Integer.parseInt(size.getAttribute("width"));
			Integer h = Integer.parseInt(size.getAttribute("height"));
			try {
				// ImageIO detects the format from the decoded bytes, which write produced as PNG.
				image = ImageIO.read(new ByteArrayInputStream(dec.decode(imgdata.getContent())));
				this.imageid = imgid.getContent();			
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// For example, loading "img7" while the counter is 3 raises the counter to 8.
			reserveImageId(this.imageid);
			XMLNode imgfile = doc.getFirst("file");
			if (imgfile!=null) {
				this.file = imgfile.getContent();
			}
		}
		super.read(doc);
	}

	public void write(XMLNode doc) {
		// Without an image, no position, size, id or file node is written either.
		if (null != image && null != imageid) {
			XMLNode imgdata = new XMLNode("data");
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(image, "png", baos);
				imgdata.setContent(enc.encodeToString(baos.toByteArray()));
				doc.append(imgdata);			
				XMLNode size = new XMLNode("size");
				size.setAttribute("width", Integer.toString(image.getWidth()));
				size.setAttribute("height", Integer.toString(image.getHeight()));
				doc.append(size);			
				doc.append(new XMLNode("position", this.position));			
				XMLNode imgid = new XMLNode("imageid");
				imgid.setContent(this.imageid);
				doc.append(imgid);
				if (this.file!=null) {
					XMLNode filenode = new XMLNode("file");
					filenode.setContent(this.file);
					doc.append(filenode);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			
		}
		super.write(doc);
	}
	
	/**
	 * Reads three two-digit hex bytes per pixel, columns outer and rows inner, the same order
	 * serializeImage writes them.
	 */
	private void deserializeImage (StringBuffer hex) {
		Raster raster = image.getRaster();
		WritableRaster writer = raster.createCompatibleWritableRaster();
		int index=0;	
		for (int x = 0; x< raster.getWidth(); x++) {
			for (int y = 0; y < raster.getHeight(); y++) {
				int pp[] = new int[3];
				for (int i = 0; i < 3; i++) {
					pp[i] = Hex2Int(hex.substring(index, index+2));
					index+=2;
				}
				writer.setPixel(x,y,pp);
			}
		}
		image.setData(writer);
	}

	public static String Int2Hex (int value) {
		String hex = Integer.toHexString(value);
		// Pads single digits, so 10 becomes "0a".
		if (hex.length()==1) {
			return "0"+hex;
		}
		return hex;
	}
	
	 public static final String HEX="0123456789ABCDEF";

	public static int Hex2Int (String hex) {
		 int c2;
		// Anything but exactly two characters yields 0; an unknown first character counts as 0, so
		// "A5" gives 10<<4 | 5 = 165.
		if (hex.length() != 2) {
			return 0;
		}
		hex = hex.toUpperCase();
		int c1 = HEX.indexOf(hex.charAt(0));
		if (c1<0) c1=0;
		c2 = HEX.indexOf(hex.charAt(1));		        
		c1 = c1<<4 & 0xF0;
		c2 = c2 & 0x0F;
		c2 = c1|c2;
		return c2;
	}
	
	private void serializeImage (StringBuffer hex) {
		Raster raster = image.getRaster();	
		for (int x = 0; x< raster.getWidth(); x++) {
			for (int y = 0; y < raster.getHeight(); y++) {
				int pix[] = raster.getPixel(x, y, new int[3]);
				for (int i = 0; i < 3; i++) {
					hex.append(Int2Hex(pix[i]));
				}
			}
		}		
	}
	
	private static void reserveImageId (String id) {
		// Ids without the "img" prefix or without a numeric suffix leave the counter unchanged.
		if (id != null && id.startsWith("img")) {
			try {
				int n = Integer.parseInt(id.substring(3));
				if (n >= imagenum) {
					imagenum = n + 1;
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	public String getImageid () {
		return imageid;
	}
	
	public Image getImage () {
		return image;
	}
	
	public JPanel getPropertyDialog () {
		return new ImagePropertyGUI(this);
	}

	public Icon getIcon() {
		return new ImageIcon(
				this.getClass().getClassLoader().getResource("de/images/nodes/image.gif"));
	}
	
	public static IMAGE createItem() {
		IMAGE img = new IMAGE();
		img.setId("IMG", null);
		return img;
	}
}
