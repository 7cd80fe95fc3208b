/*
 * Base for per-id converters. setValue parses the string with the subclass's toValue and, only
 * when the result is non-null, stores it through the collection's setUIValue. getValue reads the
 * current default and renders it with fromValue.
 */
package de.torrino.util.ui;

import javax.swing.UIDefaults;

public abstract class UIResourceHandler
{
    private final String id;

    protected UIResourceHandler(String id)
    {
        this.id = id;
    }

    public String getID()
    {
        return id;
    }

    public String getValue(UIDefaults defaults)
    {
        return fromValue(defaults.get(id));
    }

    public boolean setValue(UIResourceCollection uirc, String value)
    {
        Object v = toValue(value);
        return v != null && uirc.setUIValue(getID(), v);
    }

    protected abstract Object toValue(String value);

    protected String fromValue(Object value)
    {
        return value != null ? value.toString() : null;
    }

    public abstract Class<?> getHandledClass();
}
