package de.ixnotro.codebook.composite;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides necessary information about the JavaBean ItemBean.
 */
public class ItemBeanBeanInfo extends SimpleBeanInfo {
    /**
     * Returns all property descriptors of this bean.
     * @return all property descriptors of this bean
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each descriptor needs accessor methods named after the property on ItemBean, or an
            // IntrospectionException is thrown.
            PropertyDescriptor text = new PropertyDescriptor("text", ItemBean.class);
            PropertyDescriptor subject = new PropertyDescriptor("subject", ItemBean.class);
            PropertyDescriptor[] descriptors = {text, subject};
            return descriptors;
        }
        catch (IntrospectionException ie) {
            // A null result tells the Introspector to find the properties by automatic analysis
            // instead.
            return null;
        }
    }
}
