/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnobex.seagatemedia.ui.activities.delegates;

public class ActivityDelegateManager {}
