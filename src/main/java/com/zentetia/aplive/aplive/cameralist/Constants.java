/*
 * Action strings the adapter sends and the fragment switches on.
 */
package com.zentetia.aplive.aplive.cameralist;

public class Constants {
    public static final String VIEW = "View";
    public static final String REMOVE = "Remove";
}
