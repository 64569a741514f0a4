/*
 * Loads dictionary definitions from an XML file on the classpath once, in the constructor, and
 * returns lists of key/value items for named dictionaries. Items come either from a comma- or
 * semicolon-separated list in the configuration or from running the dictionary's SQL on a
 * connection the caller supplies. Lookups by name and cascading parent-to-child lookups both end
 * in getDictItemsByDict, which closes that connection before returning.
 */
package com.caldanor.common.dictionary;

import com.caldanor.common.dictionary.config.DictConfig;
import com.caldanor.common.dictionary.pojo.Dict;
import com.caldanor.common.dictionary.pojo.DictItem;
import com.caldanor.common.dictionary.pojo.DictRelation;
import com.caldanor.common.dictionary.util.DigesterUtil;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Dictionary {

	private Logger log = Logger.getLogger( this.getClass() );
	
	public static final String CONFIG_FILE_NAME = "DictConfig.xml";	//数据字典配置文件

	private DictConfig dictConfig = null;

	public Dictionary() {
		super();

		// 加载配置文件
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL url = loader.getResource(CONFIG_FILE_NAME);
			// If the resource is not found, url is null and the exception is only logged, so
			// dictConfig stays null for every later call.
			dictConfig = 
				(DictConfig) DigesterUtil.parseFromXmlFile(DictConfig.class, url.getPath());

		} catch (Exception ex){
			log.error( ex.getMessage(), ex );
		}
	}

	
	/**
	 * 通过数据字典的名称，获取对应的字典项
	 * @param dictName: 数据字典名称
	 * @param addItemForAll : 是否在字典项列表中增加“全部”字典项
	 * @param conn : 数据库连接
	 * @return
	 */
	public List<DictItem> getDictItemsByDictName( String dictName, 
			boolean addItemForAll, Connection conn) {
		List<DictItem> items = new ArrayList<DictItem>();
		Dict dict = dictConfig.getDictByName(dictName);

		items = getDictItemsByDict( dict, addItemForAll,conn); 

		return items;
	}

	/**
	 * 获取指定字典对应的字典项
	 * @param dict
	 * @param addItemForAll
	 * @param conn
	 * @return
	 */
	public List<DictItem> getDictItemsByDict( Dict dict, 
			boolean addItemForAll, Connection conn) {

		List<DictItem> items = new ArrayList<DictItem>();
		ResultSet rst = null;
		Statement state = null;
		try {
			if (dict != null) {
				// The "all" entry is always placed first, ahead of configured or queried items.
				if ( addItemForAll ) {
					DictItem dItem= new DictItem(-1, "", "--全部--");
					items.add(dItem);
				}

				// 判断如果是直接按照配置输出字典项，则直接配置好项目，不需要查询
				if (dict.getValues() != null ) {
					// For example, "a,b;c" gives three items, each with the same text as key and
					// value.
					String[] ss = dict.getValues().split(",|;"); 
					for (int i=0; i<ss.length; i++) {
						DictItem item = new DictItem();
						item.setK(ss[i]);
						item.setV(ss[i]);
						items.add(item);
					}
					// Returning here still runs the finally block, so the caller's connection is
					// closed even though no query ran.
					return items;
				}

				//获取sql,并执行
				String sql = dict.getSql();
				log.info("dictionary sql :" + sql);
				state = conn.createStatement();
				rst = state.executeQuery(sql);

				while (rst.next()) {
					DictItem item = new DictItem();
					// Columns are read by their alias names from the dictionary config, so the SQL
					// must select those aliases.
					item.setK(rst.getString(dict.getDictKeyColAs()));
					item.setV(rst.getString(dict.getDictValueColAs()));
					items.add(item);
				}

			}
		} catch (Exception ex) {
			// 查询失败时不返回不完整的字典项
			throw new RuntimeException(ex);
		} finally {
			// 关闭Statement，同时关闭其ResultSet
			if (state != null) {
				try {
					state.close();
				}
				catch (SQLException ex) {
				}
			}
			// The connection is closed in every case, including when dict is null, so callers must
			// not reuse it afterwards.
			if (conn != null) {
				try {
					conn.close();
				}
				catch (SQLException ex) {
				}
			}

		}

		return items;
	}
	
	
	
	/**
	 * 获取toDict对应字典的字典项，其值由fromDict的字典项fromDictKey决定
	 * @param fromDictName: 上层字典名称
	 * @param toDictName: 下层字典名称
	 * @param fromDictKey: 上层字典选择的字典项KEY
	 * @param addItemForAll: 是否增加全部项
	 * @param conn
	 * @return
	 */
	public List<DictItem> getDictItemsFromTo( String fromDictName, String toDictName, 
			String fromDictKey, boolean addItemForAll, Connection conn){
		List<DictItem> items = new ArrayList<DictItem>();
		
		DictRelation relation = dictConfig.getDictRelation( fromDictName, toDictName);		
		
		// 添加过滤项目（转义单引号，防止SQL注入）
		String safeKey = fromDictKey == null ? null : fromDictKey.replace("'", "''");
		// With a parent column PROV_ID and key O'K, the filter becomes PROV_ID = 'O''K'.
		String filter = relation.getFromDictCol() + " = '"+ safeKey + "'";
		Dict dict = dictConfig.getDictByName(relation.getToDict());
		dict.addFileter(filter);
		
		// The child dictionary's SQL now carries the filter, so only rows matching the chosen
		// parent key are returned.
		items = getDictItemsByDict( dict, addItemForAll,conn); 
		
		return items;
	}

	public List<Dict> getAllDictionaries() {
		return this.dictConfig.getDictList();
	}
}
