/*
 * Imports a codebook from a Word document saved as WordprocessingML XML by walking every table
 * cell (w:tbl, w:tr, w:tc) in document order. The cell stream is read as repeating tag, value,
 * label groups, and the tag decides where the value and label go in the current Item. An H1 or QU
 * tag closes the previous item through generateItem, which builds the matching codebook element
 * and adds it to currentPage. Pages are pushed into the codebook held in QtafiClient's static
 * field whenever a page break is pending. The constructor does the whole import, and at the end
 * adds the last page and a footer with a navigation button.
 */
package de.ixnotro.util.worprocessing;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CV;
import de.ixnotro.codebook.composite.Foot;
import de.ixnotro.codebook.composite.HL;
import de.ixnotro.codebook.composite.IllegalVariableNameException;
import de.ixnotro.codebook.composite.MD;
import de.ixnotro.codebook.composite.ME;
import de.ixnotro.codebook.composite.NavigationButton;
import de.ixnotro.codebook.composite.OR;
import de.ixnotro.codebook.composite.PIN;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.TE;
import de.ixnotro.codebook.composite.TL;
import de.ixnotro.util.xml.SimpleXML;
import de.ixnotro.util.xml.XMLNode;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class MSWordCodebookImporter {

    private String docfile;
    /**
     * Root of the parsed document; if it stays null, the constructor returns before touching the
     * codebook.
     */
    private XMLNode root;
    private LinkedList<Item> items = new LinkedList<Item>();
    /**
     * Page that receives generated elements; the first one gets a PIN child in the constructor,
     * and each time it is added to the codebook it is replaced by a fresh Page.
     */
    private Page currentPage = new Page();
    /**
     * Pending page break, set by an H1 tag or a QL label of "Newpage;" and consumed at the start
     * of the next generateItem call, which first pushes currentPage into the codebook.
     */
    private boolean makeNewPage = false;
    /**
     * Taken from QtafiClient's static field when the importer is created, so elements go straight
     * into that codebook object rather than into a separate result.
     */
    private Codebook codebook = QtafiClient.codebook;

    /**
     * Position inside a three-cell group; processCell advances it with status++, which relies on
     * TAG, VALUE and LABEL being the consecutive values 1, 2 and 3.
     */
    static class STATUS {

        public static final int UNKNOWN = 0;
        public static final int TAG = 1;
        public static final int VALUE = 2;
        public static final int LABEL = 3;
    }

    /**
     * Codes for row tags; an Item's type reuses the same codes, so generateItem switches on the
     * tag that last stored a variable.
     */
    static class TAGS {

        public static final int UNKNOWN = 0;
        public static final int HL = 1;
        public static final int QU = 2;
        public static final int ID = 3;
        public static final int VN = 10;
        public static final int ME = 11;
        public static final int CV = 12;
        public static final int OR = 13;
        public static final int TE = 14;
        public static final int TL = 15;
        public static final int MD = 16;
        public static final int ME4 = 17;
        public static final int VV = 20;
        public static final int CC = 21;
        public static final int OT = 31;
        public static final int SU = 32;
        public static final int IN = 33;
        public static final int CH = 34;
        public static final int MV = 35;
        public static final int QL = 36;
        public static final int DA = 37;
    }
    private int status = STATUS.TAG;
    /**
     * Set when an element rejects a variable name; the constructor checks it before every cell and
     * returns at once, so the final item, the last page and the footer are not added.
     */
    private boolean stopit = false;
    /**
     * Null until the first H1 or QU row creates an item.
     */
    private Item currentItem = null;
    /**
     * Tag of the current group, read by processVALUE and processLABEL for the two cells that
     * follow the tag cell.
     */
    private int currentTag = TAGS.UNKNOWN;

    /**
     * Collects one question's data across many groups until the next H1 or QU; variables and
     * variablelabels are paired by index, as are answers and answerlabels.
     */
    class Item {

        public String question = "";
        public String number = "";
        public String id = "";
        public String subject = "";
        /**
         * Set to HL on H1, otherwise by each variable row; an item with no variable rows keeps
         * UNKNOWN, and generateItem then adds no element for it.
         */
        public int type = TAGS.UNKNOWN;
        public LinkedList<String> variables = new LinkedList<String>();
        public LinkedList<String> variablelabels = new LinkedList<String>();
        public LinkedList<String> answers = new LinkedList<String>();
        public LinkedList<String> answerlabels = new LinkedList<String>();
        /**
         * MV label holding answer codes separated by commas; codes are compared exactly, so "8,9"
         * marks answers "8" and "9", while "8, 9" yields " 9" and does not match code "9".
         */
        public String missing = "";
    }

    /**
     * Wraps the path in a File and runs the same import.
     */
    public MSWordCodebookImporter(String file) {
        this(new File(file));
    }

    public MSWordCodebookImporter(File file) {
        // The first page starts with a PIN element ahead of any imported items.
        currentPage.addChild(new PIN());

        SimpleXML sxml = new SimpleXML();
        try {
            root = sxml.parse(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SimpleXML shows its own error for an unreadable or malformed file and gives null.
        if (root == null) {
            return;
        }
        LinkedList<XMLNode> tablenodes = new LinkedList<XMLNode>();
        // Collects tables depth-first in document order, which fixes the order in which items are
        // built.
        MSWordCodebookImporter.searchRecursiv(tablenodes, root, "w:tbl");
        // Prints the number of tables found to standard output.
        System.out.println("Count " + tablenodes.size());
        Iterator tableit = tablenodes.iterator();
        while (tableit.hasNext()) {
            XMLNode table = (XMLNode) tableit.next();
            LinkedList<XMLNode> rownodes = new LinkedList<XMLNode>();
            searchRecursiv(rownodes, table, "w:tr");
            Iterator rowit = rownodes.iterator();
            while (rowit.hasNext()) {
                XMLNode row = (XMLNode) rowit.next();
                LinkedList<XMLNode> cellnodes = new LinkedList<XMLNode>();
                searchRecursiv(cellnodes, row, "w:tc");
                Iterator cellit = cellnodes.iterator();
                while (cellit.hasNext()) {
                    XMLNode cell = (XMLNode) cellit.next();
                    String cc = MSWordCodebookImporter.cellContentMultiline(cell);
                    // Trimming lets a tag cell with surrounding spaces, such as " QU ", still
                    // match the exact comparisons in processTAG.
                    cc = cc.trim();
                    // Checked before each cell, so once generateItem has set the flag, no further
                    // cells are processed.
                    if (this.stopit) {
                        return;
                    }
                    processCell(cc);
                }
            }
        }
        // The last item has no later H1 or QU row to trigger its generation, so it is flushed
        // here.
        if (currentItem != null) {
            generateItem(currentItem);
        }

        // The open page is always added, even if it holds only the PIN, and the footer follows it
        // as the codebook's last child.
        codebook.addChild(currentPage);
        currentPage = new Page();
        Foot foot = new Foot();
        foot.addChild(new NavigationButton());
        codebook.addChild(foot);
    }

    // cells are read in groups of three: tag, value, label
    private void processCell(String t) {
        // Status advances after every cell whatever its content, so a row with one cell too few or
        // too many shifts the tag, value and label roles for all later cells.
        switch (status) {
            case STATUS.TAG:
                processTAG(t);
                status++;
                break;
            case STATUS.VALUE:
                processVALUE(t);
                status++;
                break;
            case STATUS.LABEL:
                processLABEL(t);
                status = STATUS.TAG;
                break;
        }
    }

    /**
     * Only H1 and QU start a new item, after flushing the previous one; every other tag just
     * selects where the next value and label go. TE and ME are matched by prefix, so "TE2" counts
     * as TE, and an unknown tag makes its value and label be ignored.
     */
    private void processTAG(String t) {
        if (t.equals("H1")) {
            if (currentItem != null) {
                generateItem(currentItem);
            }
            currentTag = TAGS.HL;
            // Set after the previous item is flushed, so the break applies when this headline is
            // generated: the page is pushed first and the headline opens the new page.
            this.makeNewPage = true;
            currentItem = new Item();
            currentItem.type = TAGS.HL;
        } else if (t.equals("QU")) {
            if (currentItem != null) {
                generateItem(currentItem);
            }
            currentTag = TAGS.QU;
            currentItem = new Item();
        } else if (t.equals("VN")) {
            currentTag = TAGS.VN;
        } else if (t.equals("ID")) {
            currentTag = TAGS.ID;
        } else if (t.equals("CV")) {
            currentTag = TAGS.CV;
        } else if (t.startsWith("TE")) {
            currentTag = TAGS.TE;
        } else if (t.equals("OR")) {
            currentTag = TAGS.OR;
        } else if (t.equals("MD")) {
            currentTag = TAGS.MD;
        } else if (t.equals("TL")) {
            currentTag = TAGS.TL;
        } else if (t.equals("VV")) {
            currentTag = TAGS.VV;
        } else if (t.equals("CC")) {
            currentTag = TAGS.CC;
        } else if (t.equals("SU")) {
            currentTag = TAGS.SU;
        } else if (t.equals("IN")) {
            currentTag = TAGS.IN;
        } else if (t.equals("CH")) {
            currentTag = TAGS.CH;
        } else if (t.equals("MV")) {
            currentTag = TAGS.MV;
        } else if (t.equals("QL")) {
            currentTag = TAGS.QL;
        } else if (t.equals("DA")) {
            currentTag = TAGS.DA;
        } else if (t.startsWith("ME")) {
            currentTag = TAGS.ME;
        } else {
            currentTag = TAGS.UNKNOWN;
        }
    }

    /**
     * Value cell: H1 and QU give the item number, ID gives the id, CC adds an answer code, and
     * variable tags add a variable name; other tags leave the item unchanged.
     */
    private void processVALUE(String t) {
        switch (currentTag) {
            case TAGS.HL:
                currentItem.number = t;
                break;
            case TAGS.QU:
                currentItem.number = t;
                break;
            case TAGS.ME4:
                currentItem.type = currentTag;
                currentItem.variablelabels.add(t);
                break;
            case TAGS.ME:
            case TAGS.CV:
            case TAGS.OR:
            case TAGS.TE:
            case TAGS.TL:
            case TAGS.MD:
                // Each variable row overwrites the type, so in an item with ME and then CV rows
                // the last one, CV, decides which element is built.
                currentItem.type = currentTag;
                currentItem.variables.add(t);
                break;
            case TAGS.ID:
                currentItem.id = t;
                break;
            case TAGS.CC:
                //answer code
                currentItem.answers.add(t);
        }
    }

    /**
     * Label cell: fills the question text, a variable label, an answer label, the subject, the
     * missing codes, or a page break request, depending on currentTag.
     */
    private void processLABEL(String t) {
        switch (currentTag) {
            case TAGS.HL:
                currentItem.question = t;
                break;
            case TAGS.QU:
                currentItem.question = t;
                break;
            case TAGS.ME4:
            case TAGS.ME:
            case TAGS.CV:
            case TAGS.OR:
            case TAGS.TE:
            case TAGS.TL:
            case TAGS.MD:
                currentItem.variablelabels.add(t);
                break;
            case TAGS.ID:
                // An ID row's label replaces question text set earlier by the QU or H1 row of the
                // same item.
                currentItem.question = t;
                break;
            case TAGS.CC:
                //answer label
                currentItem.answerlabels.add(t);
                break;
            case TAGS.SU:
                currentItem.subject = t;
                break;
            case TAGS.MV:
                currentItem.missing = t;
                break;
            case TAGS.QL:
                // Only the exact text "Newpage;" counts; the flag is read when this item is
                // generated at the next H1 or QU, so the item then starts a new page.
                if (t.equals("Newpage;")) {
                    makeNewPage = true;
                }
                break;
        }
    }

    /**
     * Builds one codebook element from a finished Item and adds it to currentPage; on a pending
     * page break the current page is pushed first.
     */
    public void generateItem(Item item) {
        if (makeNewPage) {
            makeNewPage = false;
            codebook.addChild(currentPage);
            currentPage = new Page();
        }
        switch (item.type) {
            case TAGS.HL:
                HL hl = new HL();
                // Headlines always get the fixed subject "Headline" instead of an SU value.
                hl.setSubject("Headline", this);
                hl.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    hl.setId(item.id, this);
                }
                hl.setText(item.question, this);
                currentPage.addChild(hl);
                break;
            case TAGS.ME:
            case TAGS.ME4:
                ME me = new ME();
                me.setSubject(item.subject, this);
                me.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    me.setId(item.id, this);
                }
                me.setText(item.question, this);
                // v walks variablelabels in step with variables; each label is used both as the
                // variable label and as the setBehind text for position v.
                int v = 0;
                for (String variable : item.variables) {
                    try {
                        me.addVariable(variable, item.variablelabels.get(v), this);
                        me.setBehind(v, item.variablelabels.get(v), this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                currentPage.addChild(me);
                break;
            case TAGS.CV:
                CV cv = new CV();
                cv.setSubject(item.subject, this);
                cv.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    cv.setId(item.id, this);
                }
                cv.setText(item.question, this);
                // Split once per item so each answer code below can be tested against the missing
                // list.
                String[] missings = item.missing.split(",");
                v = 0;
                for (String variable : item.variables) {
                    try {
                        cv.addVariable(variable, item.variablelabels.get(v),
                                this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                int a = 0;
                // Answer labels are looked up by the same index a, so each CC row must supply both
                // a value and a label to keep the two lists aligned.
                for (String ans : item.answers) {
                    boolean ismissing = MSWordCodebookImporter.arrayContains(missings, ans);
                    cv.addValue(ans, item.answerlabels.get(a), ismissing);
                    ++a;
                }
                currentPage.addChild(cv);
                break;
            case TAGS.OR:
                OR or = new OR();
                or.setSubject(item.subject, this);
                or.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    or.setId(item.id, this);
                }

                or.setText(item.question, this);
                missings = item.missing.split(",");
                v = 0;
                for (String variable : item.variables) {
                    try {
                        or.addVariable(variable, item.variablelabels.get(v),
                                this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                a = 0;
                for (String ans : item.answers) {
                    boolean ismissing = MSWordCodebookImporter.arrayContains(missings, ans);
                    or.addValue(ans, item.answerlabels.get(a), ismissing);
                    ++a;
                }
                currentPage.addChild(or);
                break;
            case TAGS.TE:
                TE te = new TE();
                te.setSubject(item.subject, this);
                te.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    te.setId(item.id, this);
                }
                te.setText(item.question, this);
                v = 0;
                for (String variable : item.variables) {
                    try {
                        te.addVariable(variable, item.variablelabels.get(v), this);
                        te.setBehind(v, item.variablelabels.get(v), this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                currentPage.addChild(te);
                break;
            case TAGS.TL:
                TL tl = new TL();
                tl.setSubject(item.subject, this);
                tl.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    tl.setId(item.id, this);
                }
                tl.setText(item.question, this);
                v = 0;
                for (String variable : item.variables) {
                    try {
                        tl.addVariable(variable, item.variablelabels.get(v),
                                this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                currentPage.addChild(tl);
                break;
            case TAGS.MD:
                MD md = new MD();
                md.setSubject(item.subject, this);
                md.setNumber(item.number, this);
                if (item.id.length() > 0) {
                    md.setId(item.id, this);
                }
                md.setText(item.question, this);
                missings = item.missing.split(",");
                v = 0;
                for (String variable : item.variables) {
                    try {
                        md.addVariable(variable, item.variablelabels.get(v),
                                this);
                        v++;
                    } catch (IllegalVariableNameException ex) {
                        JOptionPane.showMessageDialog(null, ex.toString(), "IllegalVariableName", JOptionPane.ERROR_MESSAGE);
                        this.stopit = true;
                        break;
                    }
                }
                a = 0;
                for (String ans : item.answers) {
                    boolean ismissing = MSWordCodebookImporter.arrayContains(missings, ans);
                    md.addValue(ans, item.answerlabels.get(a), ismissing);
                    ++a;
                }
                currentPage.addChild(md);
                break;
            // These types produce no element; the item is dropped, though a pending page break was
            // already applied above.
            case TAGS.VN:
                break;
            case TAGS.VV:
                break;
            case TAGS.CC:
                break;
            case TAGS.OT:
                break;
        }
    }

    /**
     * Exact, case-sensitive string comparison over the array; returns false for an empty array.
     */
    public static boolean arrayContains(String[] strarray, String target) {
        for (int i = 0; i < strarray.length; i++) {
            if (strarray[i].equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only the text of the first run of the first paragraph, or an empty string when a
     * paragraph, run or text node is absent; the constructor uses the multiline variant instead.
     */
    public static String cellContent(XMLNode n) {
        XMLNode paragraph = n.getFirst("w:p");
        if (paragraph == null) {
            return "";
        }
        XMLNode group = paragraph.getFirst("w:r");
        if (group == null) {
            return "";
        }
        XMLNode text = group.getFirst("w:t");
        if (text == null) {
            return "";
        }
        return text.getContent();
    }

    /**
     * Concatenates every w:t text of every run in every paragraph with no separator, so paragraphs
     * "Very" and "good" become "Verygood"; paragraphs without runs are skipped.
     */
    public static String cellContentMultiline(XMLNode n) {
        String cont = "";
        List<XMLNode> paragraphlist = n.get("w:p");
        Iterator pit = paragraphlist.iterator();
        while (pit.hasNext()) {
            XMLNode paragraph = (XMLNode) pit.next();
            List<XMLNode> grouplist = paragraph.get("w:r");
            if (grouplist == null) {
                continue;
            }
            Iterator git = grouplist.iterator();
            while (git.hasNext()) {
                XMLNode group = (XMLNode) git.next();
                List<XMLNode> textlist = group.get("w:t");
                Iterator tit = textlist.iterator();
                while (tit.hasNext()) {
                    XMLNode text = (XMLNode) tit.next();
                    if (text == null) {
                        continue;
                    }
                    cont += text.getContent();
                }
            }
        }
        return cont;
    }

    /**
     * Depth-first pre-order search that also descends into matching nodes, appending every
     * descendant with the given tag to l in document order.
     */
    public static void searchRecursiv(LinkedList<XMLNode> l, XMLNode n,
            String tag) {
        if (n.getAll() == null) {
            return;
        }
        Iterator it = n.getAll().iterator();
        while (it.hasNext()) {
            XMLNode no = (XMLNode) it.next();
            if (no.getTag().equals(tag)) {
                l.add(no);
            }
            searchRecursiv(l, no, tag);
        }
    }

    /**
     * Runs one import of a fixed file; the result exists only in the shared codebook, since the
     * importer object is not used afterwards.
     */
    public static void main(String[] args) {
        MSWordCodebookImporter cbi = new MSWordCodebookImporter(
                "C:/Users/exampleuser/Documents/ixnotro/cb.xml");
    }
}
