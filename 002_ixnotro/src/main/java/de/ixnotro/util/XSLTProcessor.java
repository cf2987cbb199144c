/*
 * Applies XSLT stylesheets with the JAXP TransformerFactory and writes the result out as an
 * OpenDocument text file. Both process overloads return the transformed text as a StringBuffer, or
 * null after printing the error. The XMLNode overload first serializes the tree with SimpleXML.
 * processODT uses that output as the content of a TextDocument, optionally with a style stream,
 * and hands the document to OpenDocumentWriter.
 */
package de.ixnotro.util;

import de.ixnotro.util.opendocument.OpenDocumentWriter;
import de.ixnotro.util.opendocument.TextDocument;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTProcessor {


    /**
     * The transformation runs first, so a failed transformation throws IllegalStateException
     * before OpenDocumentWriter is created. style is read as UTF-8 each time getDocumentStyle is
     * called and is not closed here.
     */
    public static void processODT (final XMLNode root, final Source xsltSource, final InputStream style, String to_file) {


        final StringBuffer s = process(root,xsltSource);
        if (s == null) throw new IllegalStateException("XSLT transformation failed");





        TextDocument document = new TextDocument () {


            @Override
            public void  getDocumentStyle(StringBuffer sb) {
                try {
                    // A null style stream falls back to the inherited document style. A read error
                    // is printed and leaves whatever was appended before it.
                    if (style==null) super.getDocumentStyle(sb);
                      else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(style,"utf-8"));

                    String line;
                    while ((line=br.readLine())!=null) {
                        sb.append(line+"\n");
                    }}
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void getDocumentContent (StringBuffer sb) {
                // The transformed text is appended as it is as the document content.
                sb.append(s);
            }
        };

        try {
            OpenDocumentWriter odw = new OpenDocumentWriter(to_file);
            odw.setDocument(document);
            odw.write();
        } catch (FileNotFoundException e) {
            // Failures while creating or writing the file are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }



    /**
     * Builds a new factory and transformer on every call. Any error with the input or the
     * stylesheet is printed and becomes a null return.
     */
    public static StringBuffer process(StringBuffer in, Source xsltSource) {

        try {

            Source xmlSource = new StreamSource(new StringReader(in.toString()));
            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer transformer = xformFactory.newTransformer(xsltSource);
            StringWriter stringwriter = new StringWriter();
            transformer.transform(xmlSource, new StreamResult(stringwriter));


            return stringwriter.getBuffer();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;


    }



    public static StringBuffer process(XMLNode root, Source xsltSource) {


        SimpleXML sx = new SimpleXML();

        // Adds a namespace declaration to the caller's root element before serializing, so the
        // stylesheet can match names in that namespace; the passed tree stays modified afterwards.
        root.setAttribute("xmlns:qtafi","http://localhost/qtafi3");

        StringBuffer cbbuffer = sx.serialize(root);


        try {

            Source xmlSource = new StreamSource(new StringReader(cbbuffer.toString()));
            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer transformer = xformFactory.newTransformer(xsltSource);
            StringWriter stringwriter = new StringWriter();
            transformer.transform(xmlSource, new StreamResult(stringwriter));


            return stringwriter.getBuffer();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;


    }

}
