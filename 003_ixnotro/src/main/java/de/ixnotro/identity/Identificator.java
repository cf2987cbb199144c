package de.ixnotro.identity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * With the identificator you can hold a management like hash maps which holds
 * Identificatable objet identifyable. The Identificator is based on Identificatables.
 * Use it statically like Identificator.set(Identificatable ident);
 * or
 * Identificator.get(String ident);
 *
 */
public class Identificator {

    private static boolean debug = false;
    /**
     * The identites are stored here. But it's strictly NOT recommended to access
     * the identites directly. The access can only be done through the static methods.
     */
    private static TreeMap<String, Identificatable> identities = new TreeMap<String, Identificatable>();
    /**
     * Listeners are only told when set moves an already stored object to its new identity.
     */
    private static LinkedList<IdentityListener> identityListener = new LinkedList<IdentityListener>();

    /**
     * Sets the Identificatable into the identity store. If the object is already stored
     * under another identity, it is moved to its current one.
     * @param ident
     * @throws IdentificationException if another object holds the same identity
     */
    public static void set(Identificatable ident) throws IdentificationException {

        String identity = ident.getIdentity();

        if (identities.containsKey(identity)) {


            // The same identity for an equal object is a no-op; a different object is refused.
            if (!identities.get(identity).equals(ident)) {

                throw new IdentificationException("Identity already exists!");

            }


        } else if (identities.containsValue(ident)) {


            // The object is still stored under an older identity. Every entry holding it is
            // dropped by a scan of all values, then it is stored again under its current identity.
            remove(ident);

            identities.put(ident.getIdentity(), ident);

            // This is the only place listeners are notified; changeIdentity does not notify.
            Identificator.notifyIdentityChanged(ident, ident.getIdentity());

            if (debug) {
                System.out.println("Identity changed");
            }

        } else {


            identities.put(ident.getIdentity(), ident);

        }

    }

    public static void addIdentityListener(IdentityListener l) {

        identityListener.add(l);

    }

    public static void removeIdentityListener(IdentityListener l) {

        identityListener.remove(l);

    }

    public static void notifyIdentityChanged(Identificatable i, String newId) {

        Iterator<IdentityListener> it = identityListener.iterator();


        while (it.hasNext()) {

            it.next().identiyChanged(i, newId);

        }

    }

    /**
     * removes the Identificatable from the identity list
     * @param i
     */
    private static void remove(Identificatable i) {

        Iterator<Identificatable> it = identities.values().iterator();


        while (it.hasNext()) {

            // Removes every key that maps to an object equal to i, not just the first one found.
            if (it.next().equals(i)) {

                it.remove();

            }

        }


    }

    /**
     * Checks whether the identity does already exist or not.
     * @param identity
     * @return true if the identity exists
     */
    public static boolean exists(String identity) {

        return identities.containsKey(identity);

    }

    /**
     * Valids the Identificatable object. This method is the same as Identificator.exists(...) but
     * in addition it look for the same Identificatable objet. If the identites does'nt exists return true,
     * if the identity exists and is the same as the passed one return true, otherwise false.
     * @param i
     * @return whether the Identificatable is valid
     */
    public static boolean isValid(Identificatable i) {

        if (!identities.containsKey(i.getIdentity())) {
            return true;
        }

        // The store holds this identity for an object equal to i, so i counts as valid.
        if (identities.get(i.getIdentity()).equals(i)) {
            return true;
        }

        return false;

    }

    /**
     * Checks the Identificatable. If it exists by the identity then return true otherwise false.
     * @param i
     * @return true if the identity is stored
     */
    public static boolean contains(Identificatable i) {
        return (identities.containsKey(i.getIdentity()));
    }

    /**
     * Moves the Identificatable from its old identity to its current one.
     */
    public static void changeIdentity(Identificatable i, String oldIdentity) {
        // put replaces whatever object already sits under the new identity; no clash check is made
        // here.
        identities.remove(oldIdentity);
        identities.put(i.getIdentity(), i);
        if (debug) {
            System.out.println("Identity changed");
        }

    }

    /**
     * Removes the Identificatable object from the identity store.
     * @param i
     */
    public static void unset(Identificatable i) {
        // Removes by the object's current identity, so an entry kept under an older identity
        // stays.
        identities.remove(i.getIdentity());
    }

    /**
     * Returns all object stored
     * @return Object[] all objects
     */
    public static Object[] getAll() {
        // The TreeMap yields values in sorted identity order, and all getAll variants keep that
        // order.
        return identities.values().toArray();
    }

    public static Object[] getAllInHirarchy(Class type) {
        return getAllAsVectorInHirarchy(type).toArray();
    }

    /**
     * Returns all object stored in a vector
     * @return all objects in a vector
     */
    public static Vector<Identificatable> getAllAsVector() {
        // A new collection is returned, so changing it leaves the store alone.
        return new Vector<Identificatable>(identities.values());
    }

    public static LinkedList<Identificatable> getAllAsList() {
        return new LinkedList<Identificatable>(identities.values());
    }

    public static Vector getAllAsVectorInHirarchy(Class type) {
        Identificatable u;
        Vector<Identificatable> v = new Vector<Identificatable>();

        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u);
            }


        }

        return v;

    }

    public static LinkedList getAllAsListInHirarchy(Class type) {
        Identificatable u;
        LinkedList<Identificatable> v = new LinkedList<Identificatable>();

        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u);
            }


        }

        return v;

    }

    /**
     * Exact class match while walking up the superclasses. Interfaces never match, and neither
     * does Object, because the loop stops before it.
     */
    public static boolean isInHirarchy(Identificatable i, Class type) {


        Class it = i.getClass();

        while (it != Object.class) {

            if (it == type) {
                return true;
            }

            it = it.getSuperclass();

        }

        return false;

    }

    public static Vector getAllIdentities() {

        Vector<String> v = new Vector<String>();

        Iterator it = identities.values().iterator();

        while (it.hasNext()) {
            v.add(((Identificatable) it.next()).getIdentity());
        }

        return v;

    }


    public static LinkedList getAllIdentitiesAsList() {

        LinkedList<String> v = new LinkedList<String>();

        Iterator it = identities.values().iterator();

        while (it.hasNext()) {
            v.add(((Identificatable) it.next()).getIdentity());
        }

        return v;

    }

    public static Vector getAllIdentitiesInHirarchy(Class type) {

        Identificatable u;

        Vector<String> v = new Vector<String>();

        Iterator it = identities.values().iterator();

        while (it.hasNext()) {

            u = (Identificatable) it.next();

            if (isInHirarchy(u, type)) {
                v.add(u.getIdentity());
            }

        }

        return v;

    }

    public static LinkedList getAllIdentitiesInHirarchyAsList(Class type) {

        Identificatable u;

        LinkedList<String> v = new LinkedList<String>();

        Iterator it = identities.values().iterator();

        while (it.hasNext()) {

            u = (Identificatable) it.next();

            if (isInHirarchy(u, type)) {
                v.add(u.getIdentity());
            }

        }

        return v;

    }

    public static int size() {

        return identities.size();

    }

    public static int sizeInHirarchy(Class types) {

        // Builds the full filtered list only to count it.
        return (getAllAsListInHirarchy(types).size());
    }

    /*
     * Unsynchronized lookup by identity.
     */
    public static Identificatable getByIdentity(String ident) {
        return identities.get(ident);
    }

    /*
     * Synchronized lookup by identity.
     */
    public static synchronized Identificatable get(String ident) {
        return identities.get(ident);
    }

    /**
     * Position of i among the stored objects of type, in identity order, or -1 if it is absent.
     * For example, with ids "a", "b", "c" the object "b" gives 1. The index shifts as entries are
     * added or removed.
     */
    public static int toClassInt(Identificatable i, Class type) {
        Object[] temp = getAllInHirarchy(type);

        for (int z = 0; z < temp.length; z++) {

            if (temp[z].equals(i)) {
                return z;
            }

        }

        return -1;

    }

    public static int toClassInt(String i, Class type) {
        return toClassInt(Identificator.get(i), type);

    }

    public static void setIdentites(TreeMap<String, Identificatable> i) {

        // The passed map itself becomes the store, so later changes to it on either side are
        // shared.
        Identificator.identities = i;

    }

    public static void clearIdentities() {

        identities.clear();

    }

    public static TreeMap getIdentities() {

        // Returns the live map, not a copy.
        return identities;


    }

    public static void setDebug(boolean b) {
        debug = b;
    }
}
