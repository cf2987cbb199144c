package de.ixnotro.identity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Global registry mapping identity strings to objects. Every method is static, so all callers
 * share one map. The TreeMap keeps iteration in key order, which the index-based methods rely on.
 */
public class Identificator {

    private static boolean debug = false;
    private static TreeMap<String, Identificatable> identities = new TreeMap<String, Identificatable>();
    private static LinkedList<IdentityListener> identityListener = new LinkedList<IdentityListener>();

    /**
     * Rules: an identity held by a different object throws. An object already under its current
     * identity is left as is. An object stored under another key is moved to its new key and
     * listeners are told. Anything else is simply added. "Same" means equals().
     */
    public static void set(Identificatable ident) throws IdentificationException {
        String identity = ident.getIdentity();
        if (identities.containsKey(identity)) {
            if (!identities.get(identity).equals(ident)) {
                throw new IdentificationException("Identity already exists!");
            }

        } else {
            if (identities.containsValue(ident)) {
                // changes identity
                remove(ident);
                identities.put(ident.getIdentity(), ident);
                notifyIdentityChanged(ident, ident.getIdentity());
                if (debug) {
                    System.out.println("Identity changed");
                }
            } else {
                identities.put(ident.getIdentity(), ident);
            }
        }
    }

    /**
     * Register a IdentityListener
     * @param  l  IdentityListener to be registered
     */
    public static void addIdentityListener(IdentityListener l) {
        // Duplicates are kept, so a listener added twice is notified twice, and one remove call
        // takes off one copy.
        identityListener.add(l);
    }

    /**
     * Deregister a IdentityListener
     * @param  l  IdentityListener to be removed
     */
    public static void removeIdentityListener(IdentityListener l) {
        identityListener.remove(l);
    }

    /**
     * Notifies all registered IdentityListener about an change of the Identificatable.
     * @param  identificatable Identificatable
     * @param  newId new identity
     */
    public static void notifyIdentityChanged(Identificatable identificatable, String newId) {
        // Listeners run in registration order. Adding or removing a listener from inside a
        // callback makes the iterator throw ConcurrentModificationException.
        Iterator<IdentityListener> it = identityListener.iterator();
        while (it.hasNext()) {
            it.next().identiyChanged(identificatable, newId);
        }
    }

    /**
     * Removes every key whose value equals the object, not just the first one.
     */
    private static void remove(Identificatable identificatable) {
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            if (it.next().equals(identificatable)) {
                // Removes through the iterator so that the map's values view stays consistent
                // during the loop.
                it.remove();
            }
        }
    }

    public static boolean exists(String identity) {
        return identities.containsKey(identity);
    }

    /**
     * Checks if a Identificatable is allowed for IdentityList.
     * If a identity is already exist, the identity is just for the Identificatable allowed.
     * @param identificatable  Identificatable to be checked.
     */
    public static boolean isValid(Identificatable identificatable) {
        if (!identities.containsKey(identificatable.getIdentity())) {
            // identity does not exist
            return true;
        } else {
            if (identities.get(identificatable.getIdentity()).equals(identificatable)) {
                // identity is already registered for this Identificatable
                return true;
            } else {
                // identity is already registered and used by other Identitificatable
                return false;
            }
        }
    }

    /**
     * Checks only that the key is taken, not that this object owns it. Use isValid for that.
     */
    public static boolean contains(Identificatable identificatable) {
        return identities.containsKey(identificatable.getIdentity());
    }

    /**
     * Maps a identifiable object to the new identity, while the old identity is removed.
     * @param identificatable identifiable object
     * @param oldIdentity old identity
     */
    public static void changeIdentity(Identificatable identificatable,
            String oldIdentity) {
        // The caller must already have given the object its new identity. Unlike set, this neither
        // checks for conflicts nor notifies listeners, and it overwrites any entry already under
        // the new identity.
        identities.remove(oldIdentity);
        identities.put(identificatable.getIdentity(), identificatable);
        if (debug) {
            System.out.println("Identity changed");
        }
    }

    public static void unset(Identificatable identificatable) {
        // Removes whatever is stored under the object's current identity, even if another object
        // holds it.
        identities.remove(identificatable.getIdentity());
    }

    public static Object[] getAll() {
        return identities.values().toArray();
    }

    /**
    This function returns all Identificatables of a special class as array.
     * @param  type Class<?>
     */
    public static Object[] getAllInHirarchy(Class<?> type) {
        return getAllAsVectorInHirarchy(type).toArray();
    }

    public static Vector<Identificatable> getAllAsVector() {
        return new Vector<Identificatable>(identities.values());
    }

    public static LinkedList<Identificatable> getAllAsList() {
        return new LinkedList<Identificatable>(identities.values());
    }

    /**
    This function returns all Identificatables of a special class as Vector.
     * @param  type Class<?>
     */
    public static Vector<Identificatable> getAllAsVectorInHirarchy(Class<?> type) {
        Vector<Identificatable> v = new Vector<Identificatable>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            Identificatable u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u);
            }
        }
        return v;
    }

    /**
    This function returns all Identificatables of a special class as LinkedList.
     * @param  type Class<?> type
     */
    public static LinkedList<Identificatable> getAllAsListInHirarchy(Class<?> type) {
        LinkedList<Identificatable> v = new LinkedList<Identificatable>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            Identificatable u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u);
            }
        }
        return v;
    }

    public static boolean isInHirarchy(Identificatable identificatable,
            Class<?> type) {
        Class<?> current = identificatable.getClass();
        // Walks superclasses only. Interfaces never match, and Object.class never matches because
        // the loop stops before reaching it.
        while (current != Object.class) {
            if (current == type) {
                return true;
            } else {
                current = current.getSuperclass();
            }
        }
        return false;
    }

    public static Vector<String> getAllIdentities() {
        Vector<String> v = new Vector<String>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            v.add(it.next().getIdentity());
        }
        return v;
    }

    public static LinkedList<String> getAllIdentitiesAsList() {
        LinkedList<String> v = new LinkedList<String>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            v.add(it.next().getIdentity());
        }
        return v;
    }

    /**
    This function returns identities of all Identificatables of a special class as Vector.
     * @param  type Class<?> type
     */
    public static Vector<String> getAllIdentitiesInHirarchy(Class<?> type) {
        Vector<String> v = new Vector<String>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            Identificatable u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u.getIdentity());
            }
        }
        return v;
    }

    /**
    This function returns identities of all Identificatables of a special class as LinkedList.
    @param  type Class<?> type
     */
    public static LinkedList<String> getAllIdentitiesInHirarchyAsList(Class<?> type) {
        LinkedList<String> v = new LinkedList<String>();
        Iterator<Identificatable> it = identities.values().iterator();
        while (it.hasNext()) {
            Identificatable u = it.next();
            if (isInHirarchy(u, type)) {
                v.add(u.getIdentity());
            }
        }
        return v;
    }

    public static int size() {
        return identities.size();
    }

    /**
    This function returns number of Identificatables of a special type
     * @param  types Class<?> type
     */
    public static int sizeInHirarchy(Class<?> types) {
        return getAllAsListInHirarchy(types).size();
    }

    public static Identificatable getByIdentity(String ident) {
        return identities.get(ident);
    }

    public static synchronized Identificatable get(String ident) {
        return identities.get(ident);
    }

    /**
     * This function maps a Identificatable to int value. Therefore the IdentityList will be searched in the hirarchy
     * for the Identificatable. If it was found the int value will be returned otherwise (-1).
     * @param  identificatable Identificatable to be searched
     * @param  type Class type
     */
    public static int toClassInt(Identificatable identificatable, Class<?> type) {
        // The index is the position in key order among objects of that type, and it shifts when
        // identities are added or removed. For example, with A objects "a" and "c" and a B object
        // "b", "c" maps to 1 for A.
        Object[] temp = getAllInHirarchy(type);
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].equals(identificatable)) {
                return i;
            }
        }
        return -1;
    }

    /**
    This function maps a identity to int value. Therefore the IdentityList will be searched in the hirarchy
    for the identity value. If the identity is found the int value will be returned otherwise (-1).
     * @param  identity String
     * @param  type Class<?>
     */
    public static int toClassInt(String identity, Class<?> type) {
        // An unknown identity gives null here, which matches no entry, so the result is -1.
        Identificatable ident = get(identity);
        return toClassInt(ident, type);
    }

    public static void setIdentites(TreeMap<String, Identificatable> identities) {
        // Replaces the map outright. Registered listeners are kept.
        Identificator.identities = identities;
    }

    public static void clearIdentities() {
        identities.clear();

    }

    /**
     * Returns the live map, so changes made through it bypass set and the listeners.
     */
    public static TreeMap<String, Identificatable> getIdentities() {
        return identities;

    }

    public static void setDebug(boolean b) {
        debug = b;

    }
}
