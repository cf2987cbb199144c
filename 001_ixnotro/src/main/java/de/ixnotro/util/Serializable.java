package de.ixnotro.util;

/**
 * Interface for serializable objects (objects that can be transformed from and in a StringBuffer)
 */
public interface Serializable {
    /**
     * @return a StringBuffer with all data stored in this object
     */
    public StringBuffer serialize();

    public void deserialize(StringBuffer data);

}
