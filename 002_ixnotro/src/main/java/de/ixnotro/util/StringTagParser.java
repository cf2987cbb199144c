/*
 * Expands template markup in a string by calling a TagHandler. parse first replaces each
 * <text:script script:language="Script">...</text:script> block with the handler's script result.
 * It then keeps replacing {=...=} tags with the handler's tag result until no "{=" is left. Nested
 * tags resolve innermost first, one level per pass. The depth counter ends the recursion with
 * "EVALERROR" once it exceeds 10.
 */
package de.ixnotro.util;

public class StringTagParser {


    private int depth = 0;

    private TagHandler handler = null;

    public interface TagHandler {
        public String handle(String tag);
        public String handleScript(String script);
    }

    public StringTagParser(TagHandler h) {
        this.handler = h;
    }

    public String parse(String ss) {

        if (handler == null) return ss;

        // depth is instance state carried across recursive passes, so it is reset at the start of
        // every parse.
        depth = 0;

        return parseTagRecursiv(parseScriptRecursiv(ss));

    }


    private String parseScriptRecursiv(String in) {

          StringBuffer linebuf = new StringBuffer();

        // The opening marker must match exactly, including attribute quoting. Input without it is
        // returned unchanged.
        String[] ll = in.split("<text:script script:language=\"Script\">");

        if (ll.length == 1) {
            return in;
        }

        linebuf.append(ll[0]);

        for (int i=1;i<ll.length;i++) {
            linebuf.append(parseScriptEnd(ll[i]));
        }


        return parseTagRecursiv(linebuf.toString());


        }

    private String parseScriptEnd(String in) {




        String out = "";

        // Limit -1 keeps trailing empty pieces so text after the closing marker is not lost. Only
        // the first piece is passed to the handler as script.
        String[] ll = in.split("</text:script>", -1);

        if (ll.length==1) {
            return in;
        }

        out+=this.evalScript(ll[0]);

        for (int i=1;i<ll.length;i++) {
            out+=ll[i];
         }

        return out;
    }

    private String parseTagRecursiv(String in) {

        StringBuffer linebuf = new StringBuffer();

        // An unmatched "{=" is put back unchanged and raises depth on every pass. After more than
        // 10 passes the whole result becomes "EVALERROR" instead of looping forever.
        if (depth > 10) {
            return "EVALERROR";
        }

        String[] ll = in.split("\\{=");

        if (ll.length == 1) {
            return in;
        }

        linebuf.append(ll[0]);

        for (int i = 1; i < ll.length; i++) {
            linebuf.append(parseTagEnd(ll[i]));
        }

        return parseTagRecursiv(linebuf.toString());

    }

    private String parseTagEnd(String in) {



        String out = "";
        // Text before the first "=}" is the tag body, and later "=}" separators are put back so
        // enclosing tags still find their closers. For example, for "sdg {=a {=X =}b=} " the inner
        // piece "X =}b=} " becomes handle("X ") + "b=} ", and the next pass resolves the outer
        // tag.
        String[] ll = in.split("=\\}", -1);

        if (ll.length == 1) {
            depth++;
            return "{=" + in;
        }

        out += evalTag(ll[0]);
        depth--;

        for (int i = 1; i < ll.length; i++) {
            out += ll[i];

              if (i != ll.length -1) out += "=}";

          }


        return out;
    }


    private String evalTag(String s) {
         return handler.handle(s);
    }

    private String evalScript(String s) {
         return handler.handleScript(s);
    }






    public static void main(String[] args) {


        StringTagParser p = new StringTagParser(
                new TagHandler() {
                    public String handle(String tag) {
                        System.out.println("eval: " + tag);
                        return "";
                    }

                    public String handleScript(String scr) {
                        System.out.println("script: " + scr);
                        return "";
                    }

                }
        );
        String res = p.parse("sdg {=ffsdfs {=S1_sdf =}sdfsfcc=} ");
        System.out.println(res);
    }


}
