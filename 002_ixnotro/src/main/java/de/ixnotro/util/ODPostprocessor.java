/*
 * Fills placeholders in an OpenDocument zip by passing the text of its content.xml entry through
 * StringTagParser and a BeanShell interpreter. process copies every zip entry to the output and
 * rewrites only content.xml. Script blocks are run for their side effects and removed, and each
 * {=...=} tag is replaced by the text evalTag computes. Values bound with set before process can
 * be read back by tags through the ODPostprocessorCommands object imported into the interpreter's
 * namespace. The interpreter lives as long as this object, so definitions made by one script stay
 * visible to later tags and later process calls.
 */
package de.ixnotro.util;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ODPostprocessor {

    /**
     * One interpreter per instance; every script and tag handled by this object is evaluated in
     * its namespace.
     */
    private Interpreter interpreter = new Interpreter();

    private ODPostprocessorCommands odutil;

    public ODPostprocessor() {
        // Loose mode lets scripts and tag expressions use untyped variables.
        interpreter.setStrictJava(false);

        NameSpace ns = interpreter.getNameSpace();

        odutil = new ODPostprocessorCommands(interpreter);

        // Importing the commands object makes its methods callable by bare name from scripts and
        // tags.
        ns.importObject(odutil);


        ns.importPackage("de.ixnotro.util");


    }

    public ODPostprocessorCommands getCommands() {
        return odutil;
    }

    public Interpreter getInterpreter() {
        return this.interpreter;
    }

    /**
     * Binds a string variable in the interpreter. An EvalError is only printed, in which case the
     * variable stays unset.
     */
    public void set(String s, String v) {
        try {
            interpreter.set(s, v);
        } catch (EvalError ee) {
            ee.printStackTrace();
        }
    }

    public void process(InputStream is, OutputStream os) {

        try {

            ZipInputStream zis =
                    new ZipInputStream(is);

            ZipOutputStream zos = new ZipOutputStream(os);
            // Output entries are always deflated, whatever method the source entry used.
            zos.setMethod(ZipOutputStream.DEFLATED);


            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {


                String entryname = ze.getName();








                // Matching is case-insensitive but on the whole entry name, so only a content.xml
                // at the archive root is rewritten; entries of that name in subfolders are copied
                // unchanged.
                if (entryname.equalsIgnoreCase("content.xml")) {
                    zos.putNextEntry(new ZipEntry(ze.getName()));

                    // Reading through the zip stream returns only the current entry's data.
                    // readLine drops line terminators, so each line is ended again with \n, which
                    // also turns CRLF into LF.
                    BufferedReader isr = new BufferedReader(new InputStreamReader(zis,"UTF-8"));
                    String l = null;


                    StringBuffer linebuf = new StringBuffer();
                    while ((l = isr.readLine()) != null) {
                        linebuf.append(l+"\n");
                    }




                    // The parser calls back into evalTag for {=...=} tags and evalScript for
                    // script blocks, and its result is written back encoded as UTF-8.
                    StringTagParser p = new StringTagParser(
                            new StringTagParser.TagHandler() {
                                public String handle(String tag) {
                                    return evalTag(tag);
                                }
                                public String handleScript(String script) { return evalScript(script);
                                }
                            }
                    );
                    String res = p.parse(linebuf.toString());
                    zos.write(res.getBytes("UTF-8"));
                } else {

                    // The entry is recompressed with deflate, so its old compressed size would not
                    // match. -1 makes ZipOutputStream compute the size itself.
                    ze.setCompressedSize(-1);
                    zos.putNextEntry(ze);
                    int in = -1;
                    // Copies the entry's bytes one at a time until the end of the current entry.
                    while ((in = zis.read()) != -1) {
                        zos.write(in);
                    }
                }
                zos.flush();
                zos.closeEntry();
            }

            zos.flush();

            zos.close();


        } catch (Exception e) {
            // Any failure is printed and rethrown unchecked. On that path the zip streams are left
            // open, so the caller must close the streams it passed in.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Runs a script block only for its side effects and always returns "", which removes the block
     * from the document. &quot; entities from the XML are turned back into real double quotes
     * first. Errors are printed and the rest of the document is still processed.
     */
    private String evalScript(String s) {

        s = s.replaceAll("\\&quot;", "\"");

        System.out.println("Scripting: " + s);

        try {
            interpreter.eval(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }







    /**
     * Picks the n-th "::"-separated alternative, or "" when n is past the end. For example,
     * "a::b::c" with n=1 gives "b", and with n=5 gives "".
     */
    public String returnString(String s, int n) {
        String[] parts = s.split("::");

        if (n < parts.length) {
            return parts[n];
        } else return "";

    }

    /**
     * Chooses from a "yes::no" text: true gives the first part and false the second. When the text
     * does not split into exactly two parts, true returns the whole text and false returns "". For
     * example, "shown" with false gives "".
     */
    public String returnString(String s, boolean bool) {
        String[] parts = s.split("::");

        if (parts.length == 2 && bool) {
            return parts[0];
        }

        if (parts.length == 2 && !bool) {
            return parts[1];
        }

        if (bool) {
            return s;
        } else return "";

    }


    /**
     * Wraps the expression as return (...) and returns true only when the result is Boolean true.
     * A non-Boolean result or an evaluation error counts as false.
     */
    private boolean evalTheTag(String s) {

        s = s.replaceAll("\\&quot;", "\"");


        try {

            Object value = interpreter.eval("return (" + s + ")");

            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

    /**
     * Dispatches on the tag's prefix. The two-character forms %!, %?, %* and %# must be tested
     * before the bare %, or the % branch would take them. Each conditional form splits on "??"
     * into a condition and a "::"-separated choice, and returns "" when "??" is missing.
     */
    private String evalTag(String s) {


        if (s.startsWith("#")) {

            // Every '#' is removed, not just the leading one, before the name is looked up with
            // GET. A lookup error gives "".
            s = s.replaceAll("#", "");

            System.out.println("eval# var: " + s);


            try {
                return odutil.GET(s).toString();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";

        } else if (s.startsWith("%!")) {
            // %! form: a variable value of "-9" or "false" picks the first alternative, and
            // anything else picks the second. For example, {=%!D??none::some=} with D="-9" gives
            // "none".
            s = s.substring(2, s.length());

            System.out.println("eval %! : " + s);

            String[] parts = s.split("\\?\\?");

            try {


                if (parts.length < 2) return "";

                if (odutil.GET(parts[0]).equals("-9")) {
                    return returnString(parts[1], true);
                } else if (odutil.GET(parts[0]).equals("false")) {
                    return returnString(parts[1], true);
                } else {
                    return returnString(parts[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";


        } else if (s.startsWith("%?")) {
            // %? form: the condition is a BeanShell expression evaluated by evalTheTag, not a
            // variable lookup.
            s = s.substring(2, s.length());

            System.out.println("eval %? : " + s);

            String[] parts = s.split("\\?\\?");

            try {

                if (parts.length < 2) return "";


                if (evalTheTag(parts[0])) {
                    return returnString(parts[1], true);
                } else if (evalTheTag(parts[0])) {
                    return returnString(parts[1], true);
                } else {
                    return returnString(parts[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";


        } else if (s.startsWith("%*")) {
            // %* form tests for a usable value: null, "" or "-9" select the second alternative,
            // and any other value selects the first.
            s = s.substring(2, s.length());

            System.out.println("eval %* : " + s);

            String[] parts = s.split("\\?\\?");

            try {

                if (parts.length < 2) return "";


                if (odutil.GET(parts[0]) == null) {
                    return returnString(parts[1], false);
                } else if (odutil.GET(parts[0]).length() == 0) {
                    return returnString(parts[1], false);
                } else if (odutil.GET(parts[0]).equals("-9")) {
                    return returnString(parts[1], false);
                } else {
                    return returnString(parts[1], true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";


        } else if (s.startsWith("%#")) {
            // %# form uses the variable as an index from 0 to 8 into the "::" list; any other
            // value falls back to index 0. For example, with N="3", %#N??a::b::c::d gives "d".
            s = s.substring(2, s.length());

            System.out.println("eval %# : " + s);

            String[] parts = s.split("\\?\\?");

            try {

                if (parts.length < 2) return "";

                if (odutil.GET(parts[0]).equals("0")) {
                    return returnString(parts[1], 0);
                } else if (odutil.GET(parts[0]).equals("1")) {
                    return returnString(parts[1], 1);
                } else if (odutil.GET(parts[0]).equals("2")) {
                    return returnString(parts[1], 2);
                } else if (odutil.GET(parts[0]).equals("3")) {
                    return returnString(parts[1], 3);
                } else if (odutil.GET(parts[0]).equals("4")) {
                    return returnString(parts[1], 4);
                } else if (odutil.GET(parts[0]).equals("5")) {
                    return returnString(parts[1], 5);
                } else if (odutil.GET(parts[0]).equals("6")) {
                    return returnString(parts[1], 6);
                } else if (odutil.GET(parts[0]).equals("7")) {
                    return returnString(parts[1], 7);
                } else if (odutil.GET(parts[0]).equals("8")) {
                    return returnString(parts[1], 8);
                } else {
                    return returnString(parts[1], 0);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";


        } else if (s.startsWith("%")) {
            // Bare % form: a value of "1" or "true" selects the first alternative, and anything
            // else selects the second.
            s = s.substring(1, s.length());

            System.out.println("eval % : " + s);

            String[] parts = s.split("\\?\\?");

            try {
                if (parts.length < 2) return "";


                if (odutil.GET(parts[0]).equals("1")) {
                    return returnString(parts[1], true);
                } else if (odutil.GET(parts[0]).equals("true")) {
                    return returnString(parts[1], true);
                } else {
                    return returnString(parts[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";


        } else {
            // The order of these replacements matters. Raw double quotes first become ## so they
            // are kept apart, then &quot; and || each become a real quote so tag text can write
            // string literals. After evaluation the ## markers in the result are turned back into
            // quotes.
            s = s.replaceAll("\"", "##");
            s = s.replaceAll("\\&quot;", "\"");
            s = s.replaceAll("\\|\\|", "\"");

            System.out.println("eval: " + s);

            String buf = "";


            try {

                // A null result or an evaluation error leaves the replacement empty.
                Object value = interpreter.eval(s);

                if (value != null) {
                    buf += value.toString();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            buf = buf.replaceAll("##", "\"");

            System.out.println("res: " + buf);

            return buf;

        }


    }


    /**
     * Manual test: prints a sample tag split on "::", binds some sample variables, then
     * post-processes one document file into another.
     */
    public static void main(String[] args) {

        String s = "{=%p??sdf::Fachbereich 04\t23 %\t234 %=}";

        String[] ss = s.split("::");
        for (String x : ss)
            System.out.println(x);


        ODPostprocessor odt = new ODPostprocessor();
        odt.set("A", "Hallo Welttt");
        odt.set("B", "XX");
        odt.set("C", "true");
        odt.set("D", "-9");
        odt.set("N", "3");


        try (FileInputStream fis = new FileInputStream("C:/data/Methodenbericht/methodenbericht.odt");
             FileOutputStream fos = new FileOutputStream("C:/data/Methodenbericht/test.odt")) {
            odt.process(fis, fos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
