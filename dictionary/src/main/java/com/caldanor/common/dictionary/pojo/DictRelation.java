/*
 * Names a parent dictionary, a child dictionary, and the child's column that the parent's item key
 * filters. DictConfig finds a relation by its from and to dictionary names.
 */
package com.caldanor.common.dictionary.pojo;

/**
 * 字典之间的级联关系：上层字典 fromDict 的字典项KEY 过滤下层字典 toDict 的 fromDictCol 列
 */
public class DictRelation {

	private String fromDict;

	private String toDict;

	private String fromDictCol;

	public String getFromDict() {
		return fromDict;
	}

	public void setFromDict(String fromDict) {
		this.fromDict = fromDict;
	}

	public String getToDict() {
		return toDict;
	}

	public void setToDict(String toDict) {
		this.toDict = toDict;
	}

	public String getFromDictCol() {
		return fromDictCol;
	}

	public void setFromDictCol(String fromDictCol) {
		this.fromDictCol = fromDictCol;
	}
}
