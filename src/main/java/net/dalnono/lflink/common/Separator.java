/*
 * Builds joined strings by using the object's own toString. The first call returns an empty string
 * and every later call returns the separator text, so "sep + item" in a loop puts the separator
 * only between items. The static wrap methods use this to join an iterable or an array between a
 * prefix and a suffix.
 */
package net.dalnono.lflink.common;

public final class Separator
{

    private final String text;
    /**
     * Package-private and mutable; reset sets it back so one instance can join another list.
     */
    boolean first = true;

    public Separator(final char separatorChar)
    {
        text = separatorChar + "";
    }

    public Separator(final String separatorText)
    {
        text = separatorText;
    }

    /**
     * Returns the separator on successive calls.
     * Upon the first call, returns an empty string
     * instead of the separator.
     */
    @Override
    public String toString()
    {
        if (!first)
        {
            return text;
        }
        else
        {
            first = false;
            return "";
        }
    }

    public void reset()
    {
        first = true;
    }

    public static <T> boolean isEmpty(final Iterable<T> objects)
    {
        return !objects.iterator().hasNext();
    }

    public static <T> String wrap(final String wrapper,
                                  final Iterable<T> objects,
                                  final String separatorText)
    {
        // Example: wrap("'", [a, b], "','") gives "'a" then "'a','b" and finally "'a','b'".
        return wrap(wrapper, wrapper, objects, separatorText);
    }

    public static <T> String wrap(final String prefix,
                                  final String suffix,
                                  final Iterable<T> objects,
                                  final String separatorText)
    {
        // An empty input gives "", not prefix plus suffix.
        if (isEmpty(objects))
        {
            return "";
        }

        String result = prefix;
        Separator sep = new Separator(separatorText);
        for (T object : objects)
        {
            // Calls toString on each element, so a null element throws NullPointerException.
            result += sep + object.toString();
        }
        return result + suffix;
    }

    public static <T> String wrap(final String prefix,
                                  final String suffix,
                                  final T[] objects,
                                  final String separatorText)
    {
        if (objects.length == 0)
        {
            return "";
        }

        String result = prefix;
        Separator sep = new Separator(separatorText);
        for (T object : objects)
        {
            result += sep + object.toString();
        }
        return result + suffix;
    }

    /**
     * Package-private; prints the arguments joined by ", " with no trailing newline.
     */
    static void main(String[] args)
    {
        // example usage
        Separator comma = new Separator(", ");
        for (String arg : args)
        {
            System.out.print(comma + arg);
        }
    }
}
