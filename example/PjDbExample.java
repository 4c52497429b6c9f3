import com.dalvivik.pjdb.DefaultPjDb;
import com.dalvivik.pjdb.DefaultPjDbRec;
import com.dalvivik.pjdb.PjDb;
import com.dalvivik.pjdb.PjDbColumnSchema;
import com.dalvivik.pjdb.PjDbEnumeration;
import com.dalvivik.pjdb.PjDbMetaData;
import com.dalvivik.pjdb.PjDbRec;

/**
 * Opens or creates people.db in the folder named by the first argument, adds a record for each
 * further pair of arguments NAME AGE, and lists every record sorted by name.
 */
public class PjDbExample {

	public static void main(String[] args) {
		PjDbMetaData metaData = new PjDbMetaData("people", new PjDbColumnSchema[] {
			new PjDbColumnSchema("name", String.class, 20),
			new PjDbColumnSchema("age", Integer.class, 0)
		});
		PjDb db = new DefaultPjDb(args[0], "people.db", (short)1, (short)0, metaData);
		for(int i = 1; i + 1 < args.length; i += 2) {
			PjDbRec rec = new DefaultPjDbRec(0, metaData);
			rec.setValueAt(args[i], "name");
			rec.setValueAt(Integer.valueOf(args[i + 1]), "age");
			db.addRecord(rec);
		}
		PjDbEnumeration records = db.enumerateRecords(null,
			(rec1, rec2) -> ((String)rec1.getValueAt("name")).compareTo((String)rec2.getValueAt("name")));
		while(records.hasNext()) {
			PjDbRec rec = records.next();
			System.out.println(rec.getRecordID() + " " + rec.getValueAt("name") + " " + rec.getValueAt("age"));
		}
		System.out.println(db.getValidRecordCount() + " valid, " + db.getDeletedRecordCount() + " deleted");
		db.closeDatabase();
	}

}
