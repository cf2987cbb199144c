package de.ixnotro.data.odimagereport;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.formatter.FormatterFactory;
import de.ixnotro.util.opendocument.style.Header;
import de.ixnotro.util.opendocument.style.PageStyle;
import de.ixnotro.util.opendocument.style.Style;
import de.ixnotro.util.xml.XMLNode;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * An opendocument report document format file
 *
 */
public class ReportDocument extends ODAppendable {

    // for the colors of object in a group rating
    public static final String COLOR ="color_provider"; 
    
    // the colors of the range-graphics in the report
    public static final Color[] colors={ 
          Color.RED, 
          Color.YELLOW,
          Color.GREEN,
          Color.BLUE,
          Color.GRAY,
          Color.ORANGE,
          Color.PINK
          };
    
    /**
     * Exposed through getData() to formatters such as ORFormatter.
     */
    private DataHolder data;
    
    /**
     * the formatter factory for formatting all formitems of the codebook.
     */
    protected FormatterFactory<XMLNode> formatterFactory=null;
    
    
    /**
     * The Vector of images, which should be added to the document,
     * (for example diagrams)
     */
    public Vector<File> images=new Vector<File>();
    
    /**
     * Creates a new document
     */
    public ReportDocument(DataHolder dataholder) {
        super();
        data=dataholder;
        Style standard = new Style(Style.PARAGRAPHSTYLE,"Standard");
        standard.setFontSize(9);
        getDocumentStyle().getOfficeStyles().append(standard);
        PageStyle ps = new PageStyle(new Header(QtafiClient.project,"",""));
        getDocumentStyle().setPageStyle(ps);
        // Picks a formatter for each codebook item type during format().
        formatterFactory= new ReportFormatterFactory();
        // getAttribute answers "color_provider" with the getColor method, so this array is only
        // returned if that lookup fails.
        setAttribute(COLOR, new Color[]{
                Color.RED,
                Color.YELLOW,
                Color.black,
                Color.BLUE,
                Color.GREEN,
        });
    }
    
    /**
     * puts an image into the image vector, which should be
     * added to the document
     * @param f
     */
    @Override
    public void putImage(File f){
        // Files are only collected here and are written when putImages is called.
        images.add(f);
    }
    
    /**
     * puts all saved images to the opendocument writer odw
     * before the file will be saved
     * @param odw
     */
    public void putImages(OpenDocumentWriter odw){
        // Each file is stored under its own name, which the document's image elements refer to.
        // One failed file does not stop the others.
        for (File f : images){
            try {
                odw.putPicture(f, f.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * returns specific attributes 
     */
    @Override
    public Object getAttribute(String name) {
        if (name.equals(COLOR)){
            try {
                // getColor is static, so callers may invoke this Method with a null receiver.
                return getClass().getMethod("getColor", new Class[] { int.class });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getAttribute(name);
    }

    /**
     * Gets the color of the index i from the static colors array
     * @param i
     * @return
     */
    public static Color getColor(int i){
        // Indices of 7 or more give white; a negative index throws.
        if (i >= colors.length) {
            return Color.WHITE;
        }
        return colors[i];
    }
    
    /**
     * starts the formatting of all Questions of the codebook
     */
    public void format() {
        QtafiClient.codebook.format( formatterFactory , this);
    }
    
    @Override
    public DataHolder getData() {
        return data;
    }
    
    class ReportFormatterFactory implements FormatterFactory<XMLNode>{

        public Formatter<XMLNode> getFormatter(FormItem f) {
            if (f instanceof CV){
                return new CVFormatter();
            } else if (f instanceof MD){
                return new MDFormatter();
            } else if (f instanceof OR){
                return new ORFormatter();
            } else if (f instanceof HL){
                return new HLFormatter();
            }
            // Item types without a formatter here yield null.
            return null;
        }
        
    }

}
