package com.caldanor.common.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldanor.common.dictionary.pojo.Dict;
import com.caldanor.common.dictionary.pojo.DictItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.Test;

/**
 * Dictionary with the shipped DictConfig.xml over the example's tables in an in-memory H2
 * database (the script runs for each connection, since Dictionary closes the connection).
 */
public class DictionaryTest {

	private static final String URL = "jdbc:h2:mem:dicttest;INIT=RUNSCRIPT FROM "
			+ "'classpath:com/caldanor/common/dictionary/example/DictionaryExample.sql'";

	private final Dictionary dictionary = new Dictionary();

	private static Connection conn() throws Exception {
		return DriverManager.getConnection(URL);
	}

	/** "k=v" of each item, comma-separated. */
	private static String text(List<DictItem> items) {
		StringBuilder sb = new StringBuilder();
		for (DictItem item : items) {
			sb.append(sb.length() == 0 ? "" : ",").append(item.getK()).append('=').append(item.getV());
		}
		return sb.toString();
	}

	@Test
	public void itemsFromValuesList() throws Exception {
		assertEquals("enabled=enabled,disabled=disabled,deleted=deleted",
				text(dictionary.getDictItemsByDictName("status", false, conn())));
	}

	@Test
	public void itemsFromSqlWithAllItemFirst() throws Exception {
		List<DictItem> items = dictionary.getDictItemsByDictName("province", true, conn());
		assertEquals("=--全部--,1=North,2=South", text(items));
	}

	@Test
	public void cascadedItemsForTwoParentKeysInARow() throws Exception {
		assertEquals("11=Northport,12=Hillcrest",
				text(dictionary.getDictItemsFromTo("province", "city", "1", false, conn())));
		assertEquals("21=Southbay",
				text(dictionary.getDictItemsFromTo("province", "city", "2", false, conn())));
		// the filter was for those queries only
		assertEquals("11=Northport,12=Hillcrest,21=Southbay",
				text(dictionary.getDictItemsByDictName("city", false, conn())));
	}

	@Test
	public void allDictionaries() {
		StringBuilder names = new StringBuilder();
		for (Dict dict : dictionary.getAllDictionaries()) {
			names.append(dict.getName()).append(' ');
		}
		assertEquals("status province city ", names.toString());
	}

	@Test
	public void filterJoinsAnExistingWhereAndKeysAreQuoted() throws Exception {
		Dict dict = new Dict();
		dict.setSql("select a, b from t WHERE c = 1");
		dict.addFileter("d = '2'");
		assertEquals("select a, b from t WHERE c = 1 and d = '2'", dict.getSql());
		assertEquals("select a, b from t WHERE c = 1", dict.getSql());

		// a key with a quote stays a value: no items, and the next query is unfiltered
		assertEquals("", text(dictionary.getDictItemsFromTo("province", "city", "1' or '1'='1",
				false, conn())));
		assertEquals(3, dictionary.getDictItemsByDictName("city", false, conn()).size());

		// unknown dictionary: no items
		assertTrue(dictionary.getDictItemsByDictName("nothing", true, conn()).isEmpty());
	}
}
