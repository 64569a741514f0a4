/*
 * Command-line example that logs to the console through log4j. Given a JDBC URL as its only
 * argument, it prints three item lists from the shipped dictionaries.
 */
package com.caldanor.common.dictionary.example;

import com.caldanor.common.dictionary.Dictionary;
import com.caldanor.common.dictionary.pojo.DictItem;

import java.sql.DriverManager;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 示例：打印字典 province 的字典项（不含、含“全部”项），以及 province 为 1 时字典 city 的字典项
 * 参数：JDBC URL（Dictionary 会关闭每个连接）
 */
public class DictionaryExample {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();	// log4j 输出到控制台，INFO 及以上
		Logger.getRootLogger().setLevel(Level.INFO);
		String url = args[0];
		Dictionary dictionary = new Dictionary();

		// Each call opens a connection of its own from DriverManager, since Dictionary has
		// finished with the previous one.
		print("province", dictionary.getDictItemsByDictName("province", false,
				DriverManager.getConnection(url)));
		print("province (with all)", dictionary.getDictItemsByDictName("province", true,
				DriverManager.getConnection(url)));
		// "1" is a province key, and it filters the city items through the province-to-city
		// relation.
		print("city of province 1", dictionary.getDictItemsFromTo("province", "city", "1", false,
				DriverManager.getConnection(url)));
	}

	private static void print(String title, List<DictItem> items) {
		System.out.println(title + ":");
		for (DictItem item : items) {
			System.out.println("\t" + item.getK() + "\t" + item.getV());
		}
	}
}
