/*
 * Tests a DefaultPjDb stored in a file under a JUnit temporary folder, checking record storage,
 * header counts, slot reuse, column lookups, listeners, enumerations and the static sort and
 * search helpers of PjDbEnumerator. Each database test calls open first, which stores the database
 * in the shared db field; the helpers person, add and assertHeader read that field, and close runs
 * after every test to close it. The sort test builds records alone and never opens a file.
 */
package com.dalvivik.pjdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PjDbTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Orders records by the String in their name column, so "Ann" sorts before "Bob"; every record
	 * it compares needs a String name because of the casts.
	 */
	private static final PjDbComparator BY_NAME =
		(rec1, rec2) -> ((String)rec1.getValueAt("name")).compareTo((String)rec2.getValueAt("name"));

	// a String column of size 10 and an Integer column: 1 + 10 + 1 + 4 = 16 bytes a record
	private final PjDbMetaData people = new PjDbMetaData("people", new PjDbColumnSchema[] {
		new PjDbColumnSchema("name", String.class, 10),
		new PjDbColumnSchema("age", Integer.class, 0)
	});

	/**
	 * Set only by open and left null by tests that never call it, which is why close checks it
	 * first.
	 */
	private PjDb db;

	private PjDb open(PjDbMetaData metaData) {
		// Major version 1 and minor version 2 give the combined version (1 << 16) + 2 = 65538 that
		// assertHeader expects.
		db = new DefaultPjDb(folder.getRoot().getPath(), "test.db", (short)1, (short)2, metaData);
		return db;
	}

	@After
	public void close() {
		if(db != null) {
			db.closeDatabase();
		}
	}

	/**
	 * Record ID 0 marks a record not yet placed in the file; addRecord picks its slot.
	 */
	private PjDbRec person(String name, int age) {
		PjDbRec rec = new DefaultPjDbRec(0, people);
		rec.setValueAt(name, "name");
		rec.setValueAt(age, "age");
		return rec;
	}

	private int add(String name, int age) {
		return db.addRecord(person(name, age));
	}

	private String[] names(PjDbRec[] recs) {
		String[] names = new String[recs.length];
		for(int i = 0; i < recs.length; i++) {
			names[i] = (String)recs[i].getValueAt("name");
		}
		return names;
	}

	/**
	 * Expects the state left by createCloseAndReopenKeepRecordsAndHeader: three slots written and
	 * slot 2 deleted, so 3 total, 2 valid and 1 deleted, and next ID 2 because that is the free
	 * slot.
	 */
	private void assertHeader(long created) {
		assertEquals("test.db", db.getName());
		assertEquals(3, db.getTotalRecordCount());
		assertEquals(2, db.getValidRecordCount());
		assertEquals(1, db.getDeletedRecordCount());
		assertEquals(2, ((AbstractPjDb)db).getNextRecordID());
		assertEquals((1 << 16) + 2, ((AbstractPjDb)db).getVersion());
		assertEquals(created, db.getCreationDate());
		assertEquals("Cy", db.getRecord(3).getValueAt("name"));
	}

	@Test
	public void createCloseAndReopenKeepRecordsAndHeader() {
		open(people);
		// Size of a file holding only the header, so each added record must grow it by exactly the
		// 16 bytes worked out for people.
		int emptySize = db.getSize();
		add("Ann", 30);
		assertEquals(emptySize + 16, db.getSize());
		add("Bob", 40);
		add("Cy", 50);
		assertEquals(emptySize + 3 * 16, db.getSize());
		db.deleteRecord(2);
		long created = db.getCreationDate();
		db.closeDatabase();

		// Opening the same path again must read the existing header and records rather than start
		// a new file; the creation date shows which happened.
		open(people);
		assertHeader(created);
		db.closeDatabase();
		((AbstractPjDb)db).openDatabase(folder.getRoot().getPath(), "test.db");
		assertHeader(created);
	}

	@Test
	public void addAppendsThenReusesLowestDeletedSlot() {
		open(people);
		// IDs 1 to 3 are appended; after deleting 3 and then 1, adds fill slot 1 first and then 3,
		// lowest first rather than last deleted, and only then append 4.
		assertEquals(1, add("Ann", 30));
		assertEquals(2, add("Bob", 40));
		assertEquals(3, add("Cy", 50));
		db.deleteRecord(3);
		db.deleteRecord(1);
		assertEquals(1, add("Dee", 20));
		assertEquals(3, add("Eve", 10));
		assertEquals(4, add("Fay", 60));
		assertEquals(0, db.getDeletedRecordCount());
		assertEquals("Eve", db.getRecord(3).getValueAt("name"));
	}

	@Test
	public void readGivesBackEveryColumnClassSizedByItsClass() {
		// Only the String column has a size; the others take the size of their class.
		PjDbMetaData all = new PjDbMetaData("all", new PjDbColumnSchema[] {
			new PjDbColumnSchema("int", Integer.class, 0),
			new PjDbColumnSchema("long", Long.class, 0),
			new PjDbColumnSchema("date", Date.class, 0),
			new PjDbColumnSchema("name", String.class, 5),
			new PjDbColumnSchema("bool", Boolean.class, 0),
			new PjDbColumnSchema("double", Double.class, 0),
			new PjDbColumnSchema("float", Float.class, 0),
			new PjDbColumnSchema("short", Short.class, 0)
		});
		open(all);
		// "José" is five bytes in UTF-8 and fits; "Alexander" is cut to the column.
		String[] stored = {"José", "Ann", "Alexander"};
		// For k = 2 the row is 1, 20000000000L, new Date(2000), "Alexander", true, 2 / 3.0, 2 / 7f
		// and (short)-2, so each class gets distinct values across rows.
		Object[][] expected = new Object[3][];
		for(int k = 0; k < 3; k++) {
			PjDbRec rec = new DefaultPjDbRec(0, all);
			expected[k] = new Object[] {k - 1, k * 10000000000L, new Date(k * 1000L), stored[k],
				k % 2 == 0, k / 3.0, k / 7f, (short)-k};
			for(int i = 0; i < expected[k].length; i++) {
				rec.setValueAt(expected[k][i], i);
			}
			db.addRecord(rec);
		}
		// Only the first five bytes of "Alexander" are stored, so reading back gives "Alexa".
		expected[2][3] = "Alexa";
		for(int k = 0; k < 3; k++) {
			PjDbRec rec = db.getRecord(k + 1);
			assertEquals(k + 1, rec.getRecordID());
			for(int i = 0; i < expected[k].length; i++) {
				assertEquals(expected[k][i], rec.getValueAt(i));
			}
		}
		// ID 0 and the ID one past the last record both lie outside the file.
		assertNull(db.getRecord(0));
		assertNull(db.getRecord(4));
		db.deleteRecord(2);
		// A deleted slot can still be read, but its record comes back with ID 0.
		assertEquals(0, db.getRecord(2).getRecordID());
	}

	@Test
	public void updateByEachFormOfIdAndZeroAdds() {
		open(people);
		add("Ann", 30);
		add("Bob", 40);
		// The update targets the slot by int ID here, by Integer ID below, and then by the ID the
		// record itself carries after getRecord.
		db.updateRecord(1, person("Ann", 31));
		assertEquals(31, db.getRecord(1).getValueAt("age"));
		db.updateRecord(Integer.valueOf(2), person("Bob", 41));
		assertEquals(41, db.getRecord(Integer.valueOf(2)).getValueAt("age"));
		PjDbRec rec = db.getRecord(1);
		rec.setValueAt(32, "age");
		db.updateRecord(rec);
		assertEquals(32, db.getRecord(1).getValueAt("age"));

		PjDbRec fresh = person("Cy", 50);
		// An update with ID 0 behaves as an add: the record is appended as slot 3 and its ID is
		// written back into fresh.
		db.updateRecord(0, fresh);
		assertEquals(3, fresh.getRecordID());
		assertEquals(3, db.getTotalRecordCount());
		assertEquals("Cy", db.getRecord(3).getValueAt("name"));

		// Updating a deleted slot revives it, so the next add must not take that slot.
		db.deleteRecord(2);
		db.updateRecord(2, person("Dee", 20));
		assertEquals(0, db.getDeletedRecordCount());
		assertEquals(4, add("Eve", 10));
		assertEquals("Dee", db.getRecord(2).getValueAt("name"));
	}

	@Test
	public void deleteCountsEachRecordOnce() {
		open(people);
		add("Ann", 30);
		add("Bob", 40);
		add("Cy", 50);
		db.deleteRecord(1);
		db.deleteRecord(Integer.valueOf(3));
		// A second delete of slot 1 and a delete of the absent ID 9 change no count, leaving only
		// Bob valid and slot 1 as the next free ID.
		db.deleteRecord(1);
		db.deleteRecord(9);
		assertEquals(3, db.getTotalRecordCount());
		assertEquals(1, db.getValidRecordCount());
		assertEquals(2, db.getDeletedRecordCount());
		assertEquals(1, ((AbstractPjDb)db).getNextRecordID());
	}

	@Test
	public void columnsByIndexAndName() {
		open(people);
		PjDbRec rec = person("Ann", 30);
		assertArrayEquals(new String[] {"name", "age"}, db.getColumnNames());
		assertEquals("age", db.getColumnName(1));
		assertEquals(1, db.getColumnNumber("age"));
		assertEquals(Integer.class, db.getColumnClass(1));
		assertEquals(String.class, db.getColumnClass("name"));
		assertEquals(2, db.getColumnCount());
		assertEquals("age", rec.getColumnName(1));
		assertEquals(1, rec.getColumnNumber("age"));
		assertEquals(String.class, rec.getColumnClass(0));
		assertEquals(Integer.class, rec.getColumnClass("age"));
		assertEquals(2, rec.getColumnCount());
		assertEquals(10, people.getColumnSize("name"));

		// Unknown names give -1 for number and size and null for class; setting a value under an
		// unknown name stores nothing, and index 2 lies past the two columns.
		assertEquals(-1, db.getColumnNumber("none"));
		assertNull(db.getColumnClass("none"));
		assertNull(rec.getColumnClass("none"));
		assertEquals(-1, people.getColumnSize("none"));
		rec.setValueAt("x", "none");
		assertNull(rec.getValueAt("none"));
		assertNull(rec.getValueAt(2));

		Hashtable<String, Integer> nameMap = new Hashtable<String, Integer>();
		nameMap.put("years", 1);
		// The given name map replaces the schema names, so "years" finds column 1 while "age"
		// finds nothing; setSchema then builds the map from the schema names again.
		PjDbMetaData custom = new PjDbMetaData("custom", people.getSchema(), nameMap);
		assertEquals(1, custom.getColumnNumber("years"));
		assertEquals(-1, custom.getColumnNumber("age"));
		custom.setSchema(people.getSchema());
		assertEquals(1, custom.getColumnNumber("age"));
		assertEquals(-1, custom.getColumnNumber("years"));
	}

	@Test
	public void listenersHearAddChangeAndDelete() {
		open(people);
		StringBuilder heard = new StringBuilder();
		PjDbListener listener = new PjDbListener() {
			public void recordAdded(PjDbRec rec, int fileRecID) {
				heard.append("added " + fileRecID + " " + rec.getValueAt("name") + ";");
			}
			public void recordChanged(PjDbRec rec, int fileRecID) {
				heard.append("changed " + fileRecID + " " + rec.getValueAt("name") + ";");
			}
			public void recordDeleted(PjDbRec rec, int fileRecID) {
				heard.append("deleted " + fileRecID + " " + rec.getValueAt("name") + ";");
			}
		};
		db.addPjDbListener(listener);
		// The same listener is registered twice, yet the expected text has one entry per event,
		// and a single removal below stops all further entries.
		db.addPjDbListener(listener);
		add("Ann", 30);
		// Both the change and the later delete report the new values, Bob, for slot 1.
		db.updateRecord(1, person("Bob", 40));
		db.deleteRecord(1);
		assertEquals("added 1 Ann;changed 1 Bob;deleted 1 Bob;", heard.toString());
		db.removePjDbListener(listener);
		add("Cy", 50);
		assertEquals("added 1 Ann;changed 1 Bob;deleted 1 Bob;", heard.toString());
	}

	@Test
	public void enumerateFiltersSortsAndWalksBothWays() {
		open(people);
		add("Cy", 30);
		add("Ann", 40);
		add("Dee", 20);
		add("Bob", 50);
		add("Eve", 10);
		db.deleteRecord(4);
		// Bob (ID 4) is deleted and the filter drops Eve, leaving Cy 1, Ann 2 and Dee 3, which
		// sorted by name give IDs 2, 1, 3.
		PjDbEnumeration records = db.enumerateRecords(rec -> !"Eve".equals(rec.getValueAt("name")), BY_NAME);
		assertEquals(3, records.numRecords());
		assertArrayEquals(new int[] {2, 1, 3}, records.arrayOfRecordIDs());
		assertArrayEquals(new String[] {"Ann", "Cy", "Dee"}, names(records.arrayOfRecords()));

		assertTrue(records.hasPrevious());
		assertEquals("Ann", records.next().getValueAt("name"));
		assertEquals(1, records.nextRecordId());
		assertEquals(3, records.nextRecordId());
		assertFalse(records.hasNext());
		assertEquals(0, records.nextRecordId());
		assertNull(records.next());

		// After running off the end, walking back starts again from the last record: ID 3, then Cy
		// (ID 1), then ID 2, then 0 once nothing is left.
		assertEquals(3, records.previousRecordId());
		assertEquals("Cy", records.previous().getValueAt("name"));
		assertTrue(records.hasPrevious());
		assertEquals(2, records.previousRecordId());
		assertFalse(records.hasPrevious());
		assertEquals(0, records.previousRecordId());

		records.reset();
		assertTrue(records.hasNext());
		assertEquals(2, records.nextRecordId());
		// With no filter and no comparator every valid record is listed in ID order, skipping the
		// deleted ID 4.
		assertArrayEquals(new int[] {1, 2, 3, 5}, db.enumerateRecords(null, null).arrayOfRecordIDs());
	}

	@Test
	public void sortAndBinarySearchArrayAndVector() {
		String[] unsorted = {"Eve", "Ann", "Dee", "Bob", "Fay", "Cy"};
		PjDbRec[] recs = new PjDbRec[unsorted.length];
		for(int i = 0; i < recs.length; i++) {
			recs[i] = person(unsorted[i], i);
		}
		Vector<PjDbRec> vec = new Vector<PjDbRec>(Arrays.asList(recs));
		PjDbRec bob = person("Bob", 0);
		PjDbRec zed = person("Zed", 0);

		// Without a comparator both sorts keep the given order, and binarySeach returns -1 even
		// though a Bob is present.
		PjDbEnumerator.sort(recs, null);
		PjDbEnumerator.sort(vec, null);
		assertArrayEquals(unsorted, names(recs));
		assertArrayEquals(unsorted, names(vec.toArray(new PjDbRec[0])));
		assertEquals(-1, PjDbEnumerator.binarySeach(recs, bob, null));

		String[] sorted = {"Ann", "Bob", "Cy", "Dee", "Eve", "Fay"};
		PjDbEnumerator.sort(recs, BY_NAME);
		PjDbEnumerator.sort(vec, BY_NAME);
		assertArrayEquals(sorted, names(recs));
		assertArrayEquals(sorted, names(vec.toArray(new PjDbRec[0])));
		// In the sorted order Bob sits at index 1; the absent Zed gives -1, not an insertion
		// point.
		assertEquals(1, PjDbEnumerator.binarySeach(recs, bob, BY_NAME));
		assertEquals(1, PjDbEnumerator.binarySeach(vec, bob, BY_NAME));
		assertEquals(-1, PjDbEnumerator.binarySeach(recs, zed, BY_NAME));
		assertEquals(-1, PjDbEnumerator.binarySeach(vec, zed, BY_NAME));
	}

}
