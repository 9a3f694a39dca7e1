/*
 * Replaces the JVM-wide default uncaught-exception handler with one built from the given context.
 */
package de.rallerel.SovokTV;

import android.content.Context;

public final class Reporter
{
    // Ensure can't be instantiated
    private Reporter() {}
    
    public static void bindReporter(Context context) 
    {
	   Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.inContext(context));
    }
}
