/*
 * Fills template documents stored as ZIP archives by running the expressions and scripts embedded
 * in them through a BeanShell interpreter. process copies each archive entry to the output
 * unchanged, except an entry named content.xml in any letter case. That entry's text is read
 * whole, passed to ODPostprocessorParser, and written back with each tag replaced by its result.
 * The parser calls back into evalTag for each {= ... =} tag and into evalScript for each script
 * block. Both share one interpreter, so variables set through set() or by an earlier script are
 * visible to later tags in document order.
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
     * The one interpreter behind every tag and script this instance evaluates; it is never reset,
     * so variables persist across process calls.
     */
    private Interpreter interpreter;

    /**
     * Its public methods are imported into the interpreter's namespace, and evalTag also calls its
     * GET directly to read variable values.
     */
    private ODPostprocessorCommands odutil;

    public ODPostprocessor() {
        this.interpreter = new Interpreter();
        // Loose BeanShell syntax, so tag expressions and scripts may use untyped variables.
        interpreter.setStrictJava(false);
        NameSpace ns = interpreter.getNameSpace();
        odutil = new ODPostprocessorCommands(interpreter);
        // Makes the command object's public methods callable unqualified inside tags, for example
        // GET("A").
        ns.importObject(odutil);
        ns.importPackage("de.ixnotro.util");
    }

    public ODPostprocessorCommands getCommands() {
        return odutil;
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    /**
     * Binds a template variable as a String; a failure is only printed, which leaves the variable
     * unset, so GET later yields "".
     */
    public void set(String s, String v) {
        try {
            interpreter.set(s, v);
        } catch (EvalError ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Exceptions are printed and rethrown wrapped in a RuntimeException; closing zos at the end
     * also closes os, while is is left open for the caller.
     */
    public void process(InputStream is, OutputStream os) {
        try {
            ZipInputStream zis = new ZipInputStream(is);
            ZipOutputStream zos = new ZipOutputStream(os);
            zos.setMethod(ZipOutputStream.DEFLATED);
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String entryname = ze.getName();
                // Only this entry is rewritten; every other entry is copied byte for byte.
                if (entryname.equalsIgnoreCase("content.xml")) {
                    // A new entry carrying only the name is used because the rewritten content
                    // changes length, so the old entry's size and CRC would not match it.
                    zos.putNextEntry(new ZipEntry(ze.getName()));
                    // Rebuilding line by line and re-appending \n turns CRLF endings into LF and
                    // adds a trailing newline.
                    BufferedReader isr = new BufferedReader(new InputStreamReader(zis, "UTF-8"));
                    String l = null;
                    StringBuffer linebuf = new StringBuffer();
                    while ((l = isr.readLine()) != null) {
                        linebuf.append(l + "\n");
                    }
                    ODPostprocessorParser p = new ODPostprocessorParser(new ODPostprocessorParser.TagHandler() {
                        @Override
                        public String handle(String tag) {
                            return evalTag(tag);
                        }

                        @Override
                        public String handleScript(String script) {
                            return evalScript(script);
                        }
                    });
                    String res = p.parse(linebuf.toString());
                    zos.write(res.getBytes("UTF-8"));
                } else {
                    // The original compressed size would be checked against the newly deflated
                    // data when the entry closes and would fail to match; -1 lets the stream
                    // record its own value.
                    ze.setCompressedSize(-1);
                    zos.putNextEntry(ze);
                    int in = -1;
                    while ((in = zis.read()) != -1) {
                        zos.write(in);
                    }
                }
                // closeEntry finishes this entry's compressed data before the loop opens the next
                // one.
                zos.flush();
                zos.closeEntry();
            }
            zos.flush();
            zos.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Evaluates the script
     *
     * @param s the script, without <text:script> marker
     * @return empty string
     */
    private String evalScript(String s) {
        // &quot; entities in the XML text become real quotes so the script parses; the empty
        // return removes the whole script block from the output.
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
     * Format string a::b::...
     *
     * @param s the string with parts separated by ::
     * @param n index of the part
     * @return part n of the string, empty string if n does not exist
     */
    public String returnString(String s, int n) {
        // split drops trailing empty parts. For example, ("x::y::z", 1) gives "y", ("a::", 1)
        // gives "", and a negative n throws.
        String[] xx = s.split("::");
        if (n < xx.length) {
            return xx[n];
        }
        return "";
    }

    /**
     * Format string a::b
     *
     * @param s    the string with parts separated by ::
     * @param bool true for the first part, false for the second part
     * @return the first or second part of the string separated by ::;
     * if the string has no two parts, the whole string for true, otherwise an empty string
     */
    public String returnString(String s, boolean bool) {
        // "yes::no" gives "yes" for true and "no" for false; "yes" alone gives "yes" or "";
        // "a::b::c" has three parts, so true returns the whole string.
        String[] xx = s.split("::");
        if (xx.length == 2 && bool) {
            return xx[0];
        } else if (xx.length == 2 && !bool) {
            return xx[1];
        } else if (bool) {
            return s;
        } else {
            return "";
        }
    }

    /**
     * Evaluates the expression and returns the boolean result
     *
     * @param s single boolean expression
     * @return the boolean result of the expression
     */
    private boolean evalTheTag(String s) {
        // Wrapping the expression in return(...) makes eval yield its value; a non-Boolean result,
        // null or an error all count as false.
        s = s.replaceAll("\\&quot;", "\"");
        try {
            Object ob = interpreter.eval("return (" + s + ")");
            if (!(ob instanceof Boolean)) return false;
            return (Boolean) ob;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Some expression parser with special control sequences
     *
     * @param s the string that will be parsed
     * @return empty string on errorfull parsing
     */
    private String evalTag(String s) {

        // Prefixes are tested in the order #, %!, %?, %*, %#, then bare %; the two-character forms
        // must be checked before % because % also matches them. Any other text is evaluated as a
        // plain expression.
        if (s.startsWith("#")) {
            // Every #, not just the first, is removed; the rest names a variable, and the tag
            // yields its GET value.
            s = s.replaceAll("#", "");
            System.out.println("eval# var: " + s);
            try {
                String res = odutil.GET(s).toString();
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
        // first part if the variable is "-9" or "false"
        if (s.startsWith("%!")) {
            s = s.substring(2, s.length());
            System.out.println("eval %! : " + s);
            // The tag body is name??a::b, and only the first two ??-parts are used; without ?? the
            // tag yields "". For example, %!C??no::yes gives "no" when C is "false" and "yes" when
            // C is "true".
            String[] xx = s.split("\\?\\?");
            try {
                if (xx.length < 2) {
                    return "";
                } else if (odutil.GET(xx[0]).equals("-9")) {
                    return returnString(xx[1], true);
                } else if (odutil.GET(xx[0]).equals("false")) {
                    return returnString(xx[1], true);
                } else {
                    return returnString(xx[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }

        if (s.startsWith("%?")) {
            s = s.substring(2, s.length());
            System.out.println("eval %? : " + s);
            // Here the part before ?? is an interpreter expression rather than a variable name;
            // for example, %?1 < 2??a::b gives "a".
            String[] xx = s.split("\\?\\?");
            try {
                if (xx.length < 2) {
                    return "";
                } else if (evalTheTag(xx[0])) {
                    return returnString(xx[1], true);
                } else if (evalTheTag(xx[0])) {
                    return returnString(xx[1], true);
                } else {
                    return returnString(xx[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }


        if (s.startsWith("%*")) {
            s = s.substring(2, s.length());
            System.out.println("eval %* : " + s);
            String[] xx = s.split("\\?\\?");
            try {
                if (xx.length < 2) {
                    return "";
                } else if (odutil.GET(xx[0]) == null) {
                    return returnString(xx[1], false);
                } else if (odutil.GET(xx[0]).length() == 0) {
                    return returnString(xx[1], false);
                } else if (odutil.GET(xx[0]).equals("-9")) {
                    return returnString(xx[1], false);
                } else {
                    return returnString(xx[1], true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }


        if (s.startsWith("%#")) {
            s = s.substring(2, s.length());
            System.out.println("eval %# : " + s);
            String[] xx = s.split("\\?\\?");
            try {
                if (xx.length < 2) {
                    return "";
                } else if (odutil.GET(xx[0]).equals("0")) {
                    return returnString(xx[1], 0);
                } else if (odutil.GET(xx[0]).equals("1")) {
                    return returnString(xx[1], 1);
                } else if (odutil.GET(xx[0]).equals("2")) {
                    return returnString(xx[1], 2);
                } else if (odutil.GET(xx[0]).equals("3")) {
                    return returnString(xx[1], 3);
                } else if (odutil.GET(xx[0]).equals("4")) {
                    return returnString(xx[1], 4);
                } else if (odutil.GET(xx[0]).equals("5")) {
                    return returnString(xx[1], 5);
                } else if (odutil.GET(xx[0]).equals("6")) {
                    return returnString(xx[1], 6);
                } else if (odutil.GET(xx[0]).equals("7")) {
                    return returnString(xx[1], 7);
                } else if (odutil.GET(xx[0]).equals("8")) {
                    return returnString(xx[1], 8);
                } else {
                    return returnString(xx[1], 0);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }

        if (s.startsWith("%")) {
            s = s.substring(1, s.length());
            System.out.println("eval % : " + s);
            String[] xx = s.split("\\?\\?");
            try {
                if (xx.length < 2) {
                    return "";
                } else if (odutil.GET(xx[0]).equals("1")) {
                    return returnString(xx[1], true);
                } else if (odutil.GET(xx[0]).equals("true")) {
                    return returnString(xx[1], true);
                } else {
                    return returnString(xx[1], false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }


        /*
          Plain quotes are masked as ## and restored in the result;
          &quot; and || become quotes for the interpreter.
        */
        s = s.replaceAll("\"", "##");
        s = s.replaceAll("\\&quot;", "\"");
        s = s.replaceAll("\\|\\|", "\"");
        System.out.println("eval: " + s);
        // An eval error or a null result leaves the tag's output empty.
        String buf = "";
        try {
            Object ob = interpreter.eval(s);
            if (ob != null)
                buf = ob.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // For example, the tag ||say "hi"|| is evaluated as "say ##hi##", returns say ##hi##, and
        // here becomes say "hi".
        buf = buf.replaceAll("##", "\"");
        System.out.println("res: " + buf);
        return buf;
    }

    /**
     * Demo: prints the ::-split of a sample tag, presets a few variables and processes one local
     * file.
     */
    public static void main(String[] args) {
        //test string
        String s = "{=%p??sdf::Fachbereich 04\t23 %\t234 %=}";
        String[] ss = s.split("::");
        for (String x : ss) {
            System.out.println(x);
        }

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
