/*
 * Describes one dictionary: either a fixed list of values, or an SQL query with the column aliases
 * for key and value. It also holds a filter that getSql applies once and then drops.
 */
package com.caldanor.common.dictionary.pojo;

/**
 * 数据字典：固定的字典项列表 values（以逗号或分号分隔），或者查询字典项的 sql 及其键、值列名
 */
public class Dict {

	private String name;

	private String sql;

	private String values;

	private String dictKeyColAs;

	private String dictValueColAs;

	/** 只用于下一次查询的过滤条件 */
	private String filter = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回配置的 sql；若 addFileter 给了过滤条件，则加上该条件（只用于这一次）
	 */
	public String getSql() {
		if (filter == null) {
			return sql;
		}
		// For example, "select id, name from city" with the filter "province_id = '1'" becomes
		// "select id, name from city where province_id = '1'". A query that already contains "
		// where " (in any case, with the spaces) gets " and " instead.
		String s = sql + (sql.toLowerCase().contains(" where ") ? " and " : " where ") + filter;
		// Clearing the filter here makes it one-shot, so the next getSql returns the plain query.
		filter = null;
		return s;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getDictKeyColAs() {
		return dictKeyColAs;
	}

	public void setDictKeyColAs(String dictKeyColAs) {
		this.dictKeyColAs = dictKeyColAs;
	}

	public String getDictValueColAs() {
		return dictValueColAs;
	}

	public void setDictValueColAs(String dictValueColAs) {
		this.dictValueColAs = dictValueColAs;
	}

	/**
	 * 为下一次查询添加过滤条件
	 * @param filterCondition : 例如 "province_id = '1'"
	 */
	public void addFileter(String filterCondition) {
		// A second call before getSql replaces the first condition instead of combining the two.
		this.filter = filterCondition;
	}
}
