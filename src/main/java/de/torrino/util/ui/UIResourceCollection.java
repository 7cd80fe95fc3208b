/*
 * Builds, from a Swing UIDefaults table, a map from each key's text form to a handler chosen by
 * the runtime class of its value, so callers can set defaults by id, or by glob pattern, from
 * plain strings. The constructor walks every key. Arrays and lists whose non-null elements share
 * one class get a wrapper around that class's handler. Mixed lists that match the
 * GradientUIResourceHandler.HELPER sequence get the gradient handler. Any other value is looked up
 * by its class, then its interfaces, then its superclasses. setValue hands the string to the
 * handler, which converts it and calls back setUIValue to store the result under the original key.
 */
package de.torrino.util.ui;

import de.torrino.util.GlobMatcher;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class UIResourceCollection
{
    /**
     * Maps each key's toString form back to the original key object, so values are stored under
     * the exact key whatever its type. It is filled for every non-null value even when no handler
     * is found. A later key with the same text replaces an earlier one.
     */
    private final Map<String, Object>   idsToKeys = new HashMap<>();
    /**
     * Holds only the ids whose value got a handler; setValue, setValues and hasHandler consult
     * this map alone.
     */
    private final Map<String, UIResourceHandler> resourceHandlers = new HashMap<>();
    private final UIDefaults    defaults;

    /**
     * Kept apart from the handler so that the array and list creators can wrap an element creator
     * and build both handlers for one id.
     */
    private interface UIResourceHandlerCreator
    {
        UIResourceHandler createHandler(String id);
    }

    private static class ArrayUIResourceHandlerCreator implements UIResourceHandlerCreator
    {
        private final UIResourceHandlerCreator subCreator;

        private ArrayUIResourceHandlerCreator(UIResourceHandlerCreator subCreator) {
            this.subCreator = subCreator;
        }

        public UIResourceHandler createHandler(String id) {
            // The element handler gets the fixed id "[]" rather than the resource id, so only the
            // wrapper carries the real id.
            return new ArrayUIResourceHandler(id, subCreator.createHandler("[]"));
        }
    }

    private static class ListUIResourceHandlerCreator implements UIResourceHandlerCreator
    {
        private final UIResourceHandlerCreator subCreator;

        private ListUIResourceHandlerCreator(UIResourceHandlerCreator subCreator) {
            this.subCreator = subCreator;
        }

        public UIResourceHandler createHandler(String id) {
            // Same scheme as the array creator: the element handler's id is "[]".
            return new ListUIResourceHandler(id, subCreator.createHandler("[]"));
        }
    }

    /**
     * Used only for lists of mixed element classes whose positions match
     * GradientUIResourceHandler.HELPER.
     */
    private static final UIResourceHandlerCreator GRADIENT_UI_RESOURCE_HANDLER_CREATOR = GradientUIResourceHandler::new;


    /**
     * Keyed by exact class; subtypes are reached by getResourceHandlerCreator walking interfaces
     * and superclasses, e.g. a Border implementation finds the Border entry through its
     * interfaces.
     */
    private static final Map<Class<?>, UIResourceHandlerCreator> CREATOR_MAP = new HashMap<>();

    static {
        CREATOR_MAP.put(Integer.class, IntegerUIResourceHandler::new);
        CREATOR_MAP.put(Long.class, LongUIResourceHandler::new);
        CREATOR_MAP.put(Color.class, ColorUIResourceHandler::new);
        CREATOR_MAP.put(Class.class, ClassUIResourceHandler::new);
        CREATOR_MAP.put(Method.class, MethodUIResourceHandler::new);
        CREATOR_MAP.put(Border.class, BorderUIResourceHandler::new);
        CREATOR_MAP.put(String.class, StringUIResourceHandler::new);
        CREATOR_MAP.put(Boolean.class, BooleanUIResourceHandler::new);
        CREATOR_MAP.put(Character.class, CharacterUIResourceHandler::new);
        CREATOR_MAP.put(Font.class, FontUIResourceHandler::new);
        CREATOR_MAP.put(Insets.class, InsetsUIResourceHandler::new);
        CREATOR_MAP.put(Dimension.class, DimensionUIResourceHandler::new);
        CREATOR_MAP.put(Float.class, FloatUIResourceHandler::new);
    }

    /**
     * Lookup order is exact match, then each directly implemented interface from last declared to
     * first, each searched recursively, then the superclass chain. It returns null when nothing
     * matches, e.g. for Object, whose superclass is null.
     */
    private static UIResourceHandlerCreator getResourceHandlerCreator(Class<?> clazz)
    {
        if (CREATOR_MAP.containsKey(clazz)) {
            return CREATOR_MAP.get(clazz);
        }

        Class<?>[] interfaces = clazz.getInterfaces();
        for (int i = interfaces.length - 1; i >= 0; --i) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            Class<?> iface = interfaces[i];
            UIResourceHandlerCreator creator = getResourceHandlerCreator(iface);
            if (creator != null) {
                return creator;
            }
        }

        Class<?> superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            UIResourceHandlerCreator creator = getResourceHandlerCreator(superClazz);
            if (creator != null) {
                return creator;
            }
        }

        return null;
    }

    /**
     * Returns the one runtime class shared by all non-null elements, skipping nulls. Classes are
     * compared exactly, so a class and its subclass count as different. For example, {Color, null,
     * Color} gives Color and {Integer, Long} gives null; an empty or all-null array also gives
     * null.
     */
    private static Class<?> getCommonArrayElementClass(Object array)
    {
        Class<?> common = null;
        for (int i = 0, length = Array.getLength(array); i < length; ++i) {
            Object elem = Array.get(array, i);
            if (elem != null) {
                if (common == null) {
                    common = elem.getClass();
                } else {
                    if (common != elem.getClass()) {
                        return null;
                    }
                }
            }
        }
        return common;
    }

    /**
     * Picks the creator for a concrete value; a null value yields null, and the caller then treats
     * it as unhandled.
     */
    private static UIResourceHandlerCreator getResourceHandlerCreator(Object obj)
    {
        if (obj == null) {
            return null;
        }

        Class<?> clazz = obj.getClass();
        // Array.get boxes primitive elements, so an int[] resolves to the Integer creator wrapped
        // in an array creator.
        if (clazz.isArray()) {
            Class<?> elemClass = getCommonArrayElementClass(obj);
            if (elemClass != null) {
                UIResourceHandlerCreator elemCreator = getResourceHandlerCreator(elemClass);
                if (elemCreator != null) {
                    return new ArrayUIResourceHandlerCreator(elemCreator);
                }
            }
            return null;
        }

        if ((obj instanceof List)) {
            // toArray lets the list reuse the array scan. A uniform list whose element class has
            // no creator ends as null without trying the gradient shape.
            Class<?> elemClass = getCommonArrayElementClass(((List) obj).toArray());
            if (elemClass != null) {
                UIResourceHandlerCreator elemCreator = getResourceHandlerCreator(elemClass);
                if (elemCreator != null) {
                    return new ListUIResourceHandlerCreator(elemCreator);
                }
            } else {
                List<?>     list = (List<?>) obj;

                // A mixed list is accepted only when its size equals HELPER's length and each
                // element at position i is non-null and an instance of the class handled by
                // HELPER[i].
                if (list.size() == GradientUIResourceHandler.HELPER.length) {
                    boolean okay = true;
                    for (int i = 0; i < GradientUIResourceHandler.HELPER.length; ++i) {
                        Object elem = list.get(i);
                        if (elem == null || !isAssignable(i, elem)) {
                            okay = false;
                            break;
                        }
                    }

                    if (okay) {
                        return GRADIENT_UI_RESOURCE_HANDLER_CREATOR;
                    }
                }

            }
            return null;
        }

        return getResourceHandlerCreator(clazz);
    }

    /**
     * True when elem's class is the handled class of HELPER[i] or a subtype of it.
     */
    private static boolean isAssignable(int i, Object elem)
    {
        return GradientUIResourceHandler.HELPER[i].getHandledClass().isAssignableFrom(elem.getClass());
    }

    private static UIResourceHandler createResourceHandler(String id, Object object)
    {
        UIResourceHandlerCreator creator = getResourceHandlerCreator(object);
        return creator != null ? creator.createHandler(id) : null;
    }

    /**
     * Static, so each unhandled value class is warned about once across all collections built in
     * the same JVM.
     */
    private final static Set<String> warnedResources = new HashSet<>();

    public UIResourceCollection()
    {
        this(UIManager.getDefaults());
    }

    /**
     * Handlers are fixed here, so keys added to defaults later get none. Values are read through
     * UIDefaults.get, so lazy and active entries are judged by the object they resolve to.
     */
    public UIResourceCollection(UIDefaults defaults)
    {
        this.defaults = defaults;


        for (final Enumeration<?> iterator = defaults.keys(); iterator.hasMoreElements();) {
            Object  key = iterator.nextElement();
            Object  value = defaults.get(key);

            String  id = key.toString();

            if (value != null) {

                idsToKeys.put(id, key);

                UIResourceHandler handler = createResourceHandler(id, value);
                if (handler != null) {
                    resourceHandlers.put(id, handler);
                } else {

                    String    clazz = value.getClass().toString();
                    if (!warnedResources.contains(clazz)) {
                        warnedResources.add(clazz);
                        Debug.warn("No handler for %0 (id: %1)", clazz, id);
                    }
                }

            } else {
                // A null value gets neither an id entry nor a handler, so setValue later rejects
                // that id.
                Debug.warn("Cannot determine class for UI resource values with key " + key + ": null value");
            }
        }

    }

    /**
     * Returns false when the id has no handler or when the handler rejects the string, either
     * because it cannot convert it or because setUIValue finds no key.
     */
    public boolean setValue(String id, String value)
    {
        UIResourceHandler handler = resourceHandlers.get(id);
        if (handler != null) {
            return handler.setValue(this, value);
        } else {
            Debug.warn("No resource handler for id " + id);
            return false;
        }
    }

    /**
     * Applies the same string to every handled id the matcher accepts and returns how many
     * succeeded; a rejected value is logged and not counted. Ids are visited in HashMap order, so
     * the log order varies.
     */
    public int setValues(String glob, String value)
    {
        int     result = 0;
        GlobMatcher matcher = new GlobMatcher(glob);
        for (String key : resourceHandlers.keySet()) {
            if (matcher.isMatching(key)) {
                if (setValue(key, value)) {
                    Debug.trace("Matching key '%0' set to '%1'", key, value);
                    ++result;
                } else {
                    Debug.warn("Invalid value '%1' for key '%0'", key, value);
                }
            }
        }
        return result;
    }

    public boolean hasHandler(String id)
    {
        return resourceHandlers.containsKey(id);
    }

    /**
     * Package-private write-back called by UIResourceHandler.setValue. It stores under the
     * original key object, not its text, so non-String keys are updated correctly.
     */
    boolean setUIValue(String id, Object value) {

        Object key = idsToKeys.get(id);

        if (key != null) {
            defaults.put(key, value);
            return true;
        } else {
            Debug.warn("No key for id %0", id);
            return false;
        }
    }

    /**
     * Prints an HTML table of all current defaults sorted by key text, giving each row a class
     * that marks whether the constructor found a handler for that key.
     */
    public static void main(String[] args)
    {
        UIDefaults defaults = UIManager.getDefaults();

        // Orders by toString with null first; keys with equal text count as duplicates, so only
        // the first one added is kept.
        Set<Object> objects = new TreeSet<>((o1, o2) -> {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            } else {
                return o1.toString().compareTo(o2.toString());
            }
        });

        for (Enumeration<?> it = defaults.keys(); it.hasMoreElements(); ) {
            Object key = it.nextElement();
            objects.add(key);
        }

        UIResourceCollection uires = new UIResourceCollection(defaults);
        System.out.println("<table>");
        System.out.println("<tr><th>Key</th><th>Class</th><th>Default Value</th></tr>");
        for (Object key : objects) {
            Object value = defaults.get(key);

            // Uses the key's text, which is the same id the constructor registered.
            if (uires.hasHandler(key.toString())) {
                System.out.print("<tr class=\"handled\">");
            } else {
                System.out.print("<tr class=\"unhandled\">");
            }

            System.out.print("<td>");
            System.out.print(key);
            System.out.print("</td>");
            System.out.print("<td>");
            outputClass( value);
            System.out.print("</td>");
            System.out.print("<td>");
            outputValue(value);
            System.out.print("</td>");
            System.out.println("</tr>");
        }
        System.out.println("</table>");
    }

    /**
     * Prints arrays and lists recursively as "[n]={a, b}", including nested ones, and prints null
     * as "<null>"; e.g. int[]{1, 2} prints "[2]={1, 2}".
     */
    private static void outputValue(Object obj)
    {
        if (obj == null) {
            System.out.print("<null>");
        } else if (obj.getClass().isArray()) {
            int length = Array.getLength(obj);
            System.out.print("[");
            System.out.print(length);
            System.out.print("]={");
            for (int i = 0; i < length; ++i) {
                if (i > 0) {
                    System.out.print(", ");
                }
                outputValue(Array.get(obj, i));
            }
            System.out.print("}");
        } else if (obj instanceof List) {
            List<?> list = (List<?>) obj;

            int length = list.size();
            System.out.print("[" + length + "]={");
            boolean first = true;
            for (Object o : list) {
                if (first) {
                    first = false;
                } else {
                    System.out.print(", ");
                }
                outputValue(o);
            }
            System.out.print("}");
        } else {
            System.out.print(obj);
        }
    }

    /**
     * Follows the same recursion as outputValue but prints runtime class names, with an Array or
     * List prefix, and "???" for null.
     */
    private static void outputClass(Object obj)
    {
        if (obj == null) {
            System.out.print("???");
        } else {
            Class<?> aClass = obj.getClass();
            if (aClass.isArray()) {
                int length = Array.getLength(obj);
                System.out.print("Array[" + length + "]={");
                for (int i = 0; i < length; ++i) {
                    if (i > 0) {
                        System.out.print(", ");
                    }
                    outputClass(Array.get(obj, i));
                }
                System.out.print("}");
            } else if (obj instanceof List) {
                List<?> list = (List<?>) obj;

                int length = list.size();
                System.out.print("List[" + length + "]={");
                boolean first = true;
                for (Object o : list) {
                    if (first) {
                        first = false;
                    } else {
                        System.out.print(", ");
                    }
                    outputClass(o);
                }
                System.out.print("}");
            } else {
                System.out.print(aClass.getName());
            }
        }
    }
}
