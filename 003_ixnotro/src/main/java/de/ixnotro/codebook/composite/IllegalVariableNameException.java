package de.ixnotro.codebook.composite;

/**
 * This exception occurs if an operation with variables (identified by
 * their name) fails because a wrong name is used.
 */
public class IllegalVariableNameException extends Exception {
    /**
     * Creates a new IllegalVariableNameException.
     * @param m The error message
     */
    public IllegalVariableNameException(String m) {
        // Only the message is kept; no cause or offending name is stored.
        super(m);
    }
}
