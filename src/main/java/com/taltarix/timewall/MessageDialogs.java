package com.taltarix.timewall;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows a message dialog through JOptionPane, looked up by
 * reflection; falls back to System.err.
 *
 */
public class MessageDialogs
{
    /** cached optionPaneClass */
    private static Class optionPaneClass;
    /**
     * Stays null if the lookup below fails. showMessage then prints to System.err.
     */
    public static Method showMessageDialogMethod;

    static Class componentClass;
    static Class stringClass;
    static Class objectClass;

    // Look up JOptionPane.showMessageDialog by reflection
    static
    {
        try
        {
            Class[] types;

            // Looked up by name, so a ClassNotFoundException can be caught here when JOptionPane
            // is absent.
            optionPaneClass = Class.forName("javax.swing.JOptionPane");
            // The signature is (Component, Object, String, int).
            types =new Class[] {
                componentClass ==null? (componentClass =loadClass("java.awt.Component")):componentClass,
                objectClass ==null? (objectClass =loadClass("java.lang.Object")):objectClass,
                stringClass ==null? (stringClass =loadClass("java.lang.String")):stringClass,
                Integer.TYPE
            };
            showMessageDialogMethod =optionPaneClass.getMethod("showMessageDialog",types);
        } catch (ClassNotFoundException e)
        {
            // method stays null: showMessage falls back to System.err
        } catch (NoSuchMethodException e)
        {
            // method stays null: showMessage falls back to System.err
        }
    }

    public static void showMessage(
        Component parentComponent,
        String messageTxt,
        String title,
        int jOptionPaneOption)
    {
        boolean handledP=false;

        if (showMessageDialogMethod != null)
        {
            Object[] args;

            // The int argument is boxed because reflective invoke takes Object arguments.
            args =new Object[] {
                parentComponent,
                messageTxt,
                title,
                new Integer(jOptionPaneOption)
            };

            try
            {
                // The receiver is null because showMessageDialog is static.
                showMessageDialogMethod.invoke(null, args);
                handledP =true;
            }
            catch (IllegalAccessException e) {
                // (fall back below)
            }
            catch (InvocationTargetException e) {
                // (fall back below)
            }
        }

        // the dialog could not be shown: print the message instead
        if (!handledP)
            System.err.println(messageTxt);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the static block's
     * catches do not handle.
     */
    static Class loadClass(String name)
    {
        Class cls;

        try
            { cls =Class.forName(name); }
        catch (ClassNotFoundException ev)
            { throw new NoClassDefFoundError(ev.getMessage()); }

        return cls;
    }
}
