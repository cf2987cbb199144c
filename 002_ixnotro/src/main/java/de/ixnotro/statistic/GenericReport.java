/*
 * Builds an aggregate statistics report as XML from a codebook and its data, then runs it through
 * an XSLT stylesheet and writes the formatted result to a file. build() walks every collected
 * codebook item and computes a distribution into a GenericResult for each supported item type. It
 * then appends that result and the item's own codebook nodes, wrapped in an element named after
 * the item class. export() chooses the output writer by the formatter's export type, and format()
 * applies a classpath stylesheet. Failures are printed and reported as null rather than thrown.
 */
package de.ixnotro.statistic;

import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.data.generic.DataHolder;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.xml.XMLNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This is the class for building and formatting of statistic reports
 */
public class GenericReport
{
    /**
     * the main method: calculates statistics and build XML-report
     * @param cb codebook
     * @param data the data
     * @param fa format atributes
     * @param file filename of output
     * @return xml aggregate report
     */
    public static StringBuffer build(Codebook cb, DataHolder data, FormatterAttributes fa, String file)
    {
        // The report text is built by hand in this buffer, so every opened tag must be closed
        // explicitly further down.
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        buf.append("<qtafi>\n<report>\n");

        Vector<FormItem> items = new Vector<FormItem>();
        cb.collectItems(items);

        // Items are taken in the order collectItems produced them, so the report keeps codebook
        // order.
        for (FormItem item: items)
        {
            // An item that imports another is reported as the item it imports.
            if (item.getImportedItem() != null)
                item = item.getImportedItem();
            // this hold the statistic item
            GenericResult res = new GenericResult();
        
            // Each type is matched to its own StatisticTools routine, which fills res. Items of
            // any other type are skipped entirely and leave no trace in the report.
            if (item instanceof CV)
            {
                // A CV item with no variables is skipped, because its distribution is computed
                // over its first variable only.
                if (item.getVariables().size() == 0)
                    continue;
                
                // cast works because is a cv item, temp. for testing
                StatisticTools.CV_Distribution(data, (CV)item, item.getVariables().getFirst().getName(), res);
            }
            else if (item instanceof MD)
            {
                StatisticTools.MD_Distribution(data, (MD)item, res);
            }
            else if (item instanceof HL)
            {
                StatisticTools.HL_Distribution(data, (HL)item, res);
            }
            else if (item instanceof OR)
            {
                StatisticTools.OR_Distribution(data, (OR) item, res);
            }
            else if (item instanceof ME)
            {
                StatisticTools.ME_Distribution(data, (ME) item, res);
            }
            else if (item instanceof TE)
            {
                StatisticTools.TE_Distribution(data, (TE) item, res);
            }              
            else if (item instanceof TL)
            {
                StatisticTools.TL_Distribution(data, (TL)item, res);
            }
            else
                continue;
            
            // temporary tag for separating codebook and data informations
            buf.append("\n<" + item.getClass().getSimpleName() + ">\n");            
            
            // This is the StringBuffer overload of serialize, not GenericResult's no-argument
            // serialize, so the min/max refresh there is not run here. setBody keeps those
            // attributes current instead.
            res.serialize(buf);

            // write the item response data <variable name="name" title="title"><codebook>....</codebook></variable>
            XMLNode n = new XMLNode("item");
            // The item writes its codebook description into a throwaway "item" node. Only that
            // node's children are copied, so the wrapper itself never appears in the report.
            item.write(n);
            for (XMLNode c: n.getAll())
            {
                // Content nodes are left out, so only element children are serialized into the
                // report.
                if (XMLNode.isContentNode(c) == true) continue;
                c.serialize(buf);
            }
            
            // temporary tag for separating codebook and data informations
            buf.append("</" + item.getClass().getSimpleName() + ">");
        }
        
        // These close the qtafi and report elements opened at the start.
        buf.append("\n</report>\n</qtafi>");
        // The whole unformatted report is printed to standard output on every build.
        System.out.println(buf.toString());
        
        // The export always uses the fixed Standard ODT template and the "odt" branch of export,
        // whatever formatter attributes were passed in.
        XSLTFormatter xsl = new XSLTFormatter();
        xsl.path = "de/resources/xslt/Standard#odt.xml";
        xsl.export_type = "odt";
        export(buf, xsl, file);
            
        // The raw XML report is returned, not the transformed document.
        return buf;    
    }
    
    /**
     * Process a xslt stylesheet
     *
     * @param input xml data
     * @param xslt_file xslt stylesheet
     * @return xml + xslt
     */
    public static StringBuffer process (StringBuffer input, InputStream xslt_file)
    {
        // The stylesheet comes from the given stream instead of the classpath, but otherwise works
        // like format.
        try {
            Source xsltSource = new StreamSource(xslt_file);
            Source xmlSource = new StreamSource(new StringReader(input.toString()));

            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer transformer = xformFactory.newTransformer(xsltSource);

            StringWriter string = new StringWriter();

            transformer.transform(xmlSource, new StreamResult(string));
            // The StringWriter's own buffer is returned directly.
            return string.getBuffer();
                    
        } catch (Exception ex)
        {
            // Any compile or transform error is printed and turned into a null result.
            ex.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Describes one export template: a classpath path to its stylesheet, a display name and the
     * export type that selects the branch in export.
     */
    public static class XSLTFormatter
    {
        public String path = ""; // path where the xml file of template is
        public String name = "";
        public String export_type = "";
        
        public String toString ()
        {
            // For example, name "Standard" with export_type "odt" gives "Standard (*.odt)".
            return name + " (*." + export_type + ")";
        }
    }
    
    /**
     * Export the codebook to a document.
     * @param cb codebook
     * @param xsl instance of XSLTFormatter
     * @param filename filename for output
     */
    public static void export (StringBuffer cb, XSLTFormatter xsl, String filename)
    {
        // The type is compared ignoring case, and a type matching no branch writes nothing. The
        // xml, svg, sps, txt and html branches differ only in the type they match. Each writes the
        // transformed text as UTF-8.
        if (xsl.export_type.equalsIgnoreCase("xml"))
        {
            StringBuffer s = format(cb,xsl.path);


            try
            {
                File file = new File(filename);
                // The check comes before the stream is opened, so a failed transformation returns
                // without creating or truncating the output file.
                if (s == null) return;
                // try-with-resources closes the writer even when write throws. That exception then
                // reaches the outer catch and is printed.
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"))) {
                bw.write(s.toString());
                bw.flush();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        else if (xsl.export_type.equalsIgnoreCase("odt"))
        {

            // the transformation of xsl data
            StringBuffer s = format(cb, xsl.path);           

            // If the transformation failed, no document is written.
            if (s == null) return;
            System.out.println(s);
            // The anonymous TextDocument hands the already transformed text to the OpenDocument
            // writer as the document content.
            TextDocument document = new TextDocument() 
            {
                public void getDocumentContent(StringBuffer sb) 
                {
                    sb.append(s);
                }
            }; 

            try
            {
                // I/O errors while writing the ODT file are printed, not passed to the caller.
                OpenDocumentWriter odw = new OpenDocumentWriter(filename);              
                odw.setDocument(document);
                odw.write();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        else if (xsl.export_type.equalsIgnoreCase("svg"))
        {
            StringBuffer s = format(cb, xsl.path);

            try
            {
                File file = new File(filename);
                if (s == null) return;
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"))) {
                bw.write(s.toString());
                bw.flush();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        else if (xsl.export_type.equalsIgnoreCase("sps"))
        {
            StringBuffer s = format(cb, xsl.path);

            try
            {
                File file = new File(filename);
                if (s == null) return;
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"))) {
 	            bw.write(s.toString());
                bw.flush();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        else if (xsl.export_type.equalsIgnoreCase("txt"))
        {
            StringBuffer s = format(cb, xsl.path);

            try
            {
                File file = new File(filename);
                if (s == null) return;
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"))) {
 	            bw.write(s.toString());
                bw.flush();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        else if (xsl.export_type.equalsIgnoreCase("html"))
        {
            StringBuffer s = format(cb, xsl.path);

            try
            {
                File file = new File(filename);
                if (s == null) return;
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"))) {
                bw.write(s.toString());
                bw.flush();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Formats the code book with the stylesheet  
     * @param cbbuffer codebook
     * @param path path to template
     * @return formatted code book
     */
    public static StringBuffer format (StringBuffer cbbuffer, String path)
    {
        try
        {
            // The stylesheet path is resolved through the class loader, so it must name a
            // classpath resource such as the template used in build.
            Source xsltSource = new StreamSource(GenericReport.class.getClassLoader().getResourceAsStream(path));
            Source xmlSource = new StreamSource(new StringReader(cbbuffer.toString()));

            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer transformer = xformFactory.newTransformer(xsltSource);

            StringWriter stringwriter = new StringWriter();

            transformer.transform(xmlSource, new StreamResult(stringwriter));

            return stringwriter.getBuffer();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached only after an exception has been printed. Callers in export treat null as "write
        // nothing".
        return null;        
    }
}
