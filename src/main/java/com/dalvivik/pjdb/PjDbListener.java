package com.dalvivik.pjdb;

/** <p>A listener interface for the {@link PjDb} record manager.</p>
 *  <p>A way to listen when database records are changed, are deleted,
 *     or are added.</p>
 */

public interface PjDbListener
{

    /** <p>Listens for the event that a database record has been added.</p>
     */

    public void recordAdded(PjDbRec rec, int fileRecID);

    /** <p>Listens for the event that a database record has been deleted.</p>
     */

    public void recordDeleted(PjDbRec rec, int fileRecID);

    /** <p>Listens for the event that a database record has been changed.</p>
     */

    public void recordChanged(PjDbRec rec, int fileRecID);

}
