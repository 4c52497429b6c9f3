package com.dalvivik.pjdb;

/** <p>An adapter class for the {@link PjDbListener} interface.</p>
 *  <p>All methods do nothing; subclasses override only the ones they
 *     need.</p>
 */

public class PjDbListenerAdapter 
  implements PjDbListener
{
    /** <p>Listens for the event that a database record has been added.</p>
     */

    public void recordAdded(PjDbRec rec, int fileRecID) {};

    /** <p>Listens for the event that a database record has been deleted.</p>
     */

    public void recordDeleted(PjDbRec rec, int fileRecID) {};

    /** <p>Listens for the event that a database record has been changed.</p>
     */

    public void recordChanged(PjDbRec rec, int fileRecID) {};

}
