package com.dalvivik.pjdb;

/** <p>Filter used by {@link PjDb} and {@link PjDbEnumerator} to only manipulate
 *     or present a pre-specified data subset.</p>
 *  <p>A filter can be submitted to {@link PjDb} and thereby establish a
 *     searching constraint on the relation through the {@link PjDbEnumerator}.</p>
 */
 
public interface PjDbFilter
{

    //================= Methods ====================

    /** <p>Performs the filtering operation on a given {@link PjDbRec}, a
     *     record of a relation.</p>
     *  <p>The user may control what records are either included or excluded
     *     by this method.</p>
     *  <p>This may also be used to perform searches, for example by choosing
     *     records with a name field matching a search key.</p>
     */

    boolean matches(PjDbRec rec);
}
