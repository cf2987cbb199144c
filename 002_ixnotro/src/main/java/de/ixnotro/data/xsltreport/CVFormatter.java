/*
 * Builds the report output for a CV item. It computes the distribution of the item's first
 * variable over the report data, serializes the result to XML and passes it through the CV_OD.xml
 * stylesheet with EXPORT set to "OD-EXPORT". The transformed XML is parsed and appended to the
 * document. All output happens in before; behind and between add nothing.
 */
package de.ixnotro.data.xsltreport;

import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.data.report.Appendable;
import de.ixnotro.data.report.Formatter;
import de.ixnotro.data.report.FormatterAttributes;
import de.ixnotro.data.report.ODAppendable;
import de.ixnotro.statistic.GenericResult;
import de.ixnotro.statistic.StatisticTools;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Formats the distribution of a CV item into the report via an XSLT stylesheet.
 *
 */
public class CVFormatter implements Formatter<XMLNode> {

    public void before(FormItem formitem, Appendable<XMLNode> _document,FormatterAttributes p) {
        // These casts sit outside the try, so a non-OD document or a non-CV item throws to the
        // caller.
        ODAppendable document = (ODAppendable)_document;
        CV cv = (CV)formitem;        
        GenericResult res = new GenericResult();
        StatisticTools.CV_Distribution(document.getData(), cv, cv.getVariables().getFirst().getName(), res);
        try (InputStream xsltStream = getClass().getClassLoader().getResourceAsStream("de/resources/CV_OD.xml"))
        {
            // Load the stylesheet and the serialized statistic result.
            Source xsltSource = new StreamSource(xsltStream);
            // Serializes the result twice: once to print it and once as the transform input.
            System.out.println(res.serialize());
            Source xmlSource = new StreamSource(new StringReader(res.serialize()));

            // A new factory and compiled stylesheet are created for each CV item.
            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer transformer = xformFactory.newTransformer(xsltSource);
            transformer.setParameter("EXPORT", "OD-EXPORT");
            StringWriter string = new StringWriter();
            // Write the transformation result to a string.
            transformer.transform(xmlSource, new StreamResult(string));
            SimpleXML sx = new SimpleXML();
            XMLNode r = sx.parse(string.getBuffer());
            document.append(r);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }     
    }

    public void behind(FormItem formitem, Appendable<XMLNode> document) {

    }

    public void between(FormItem formitem, int number, Appendable<XMLNode> document) {

    }

}
