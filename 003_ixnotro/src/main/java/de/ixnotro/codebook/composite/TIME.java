package de.ixnotro.codebook.composite;

/**
 * An automatic item with the fixed id "T" and two forced variables.
 */
public class TIME extends FormItem {

    /**
     * the TIME is an automatic FormItem.
     * it holds the time of start and the time of last change.
     */
    public TIME() {
        super();
        id = "T";
        subject="Case time";
        try {
            // forcename skips the name checks, so the leading '_' triggers no warning dialog and
            // no exception is thrown here.
            Variable var = new Variable("__inited",true);
            var.setLabel("Time when the case was initiated");
            variables.add(var);
            Variable var2 = new Variable("__lastchange",true);
            var2.setLabel("Time when the case was last changed");
            variables.add(var2);
        } catch (IllegalVariableNameException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return "Case inited";
    }

}
