/*
 * Holds the dictionaries and cascade relations that DigesterUtil adds from the XML file. It looks
 * them up by name with linear scans.
 */
package com.caldanor.common.dictionary.config;

import com.caldanor.common.dictionary.pojo.Dict;
import com.caldanor.common.dictionary.pojo.DictRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * DictConfig.xml 的根对象：所有数据字典及其级联关系
 */
public class DictConfig {

	private List<Dict> dictList = new ArrayList<Dict>();

	private List<DictRelation> relationList = new ArrayList<DictRelation>();

	public void addDict(Dict dict) {
		dictList.add(dict);
	}

	public void addRelation(DictRelation relation) {
		relationList.add(relation);
	}

	public List<Dict> getDictList() {
		return dictList;
	}

	/**
	 * @param dictName : 数据字典名称
	 * @return 对应的数据字典，没有则返回 null
	 */
	public Dict getDictByName(String dictName) {
		// Returns the first dictionary with that name, so a duplicate name later in the list is
		// never reached.
		for (Dict dict : dictList) {
			if (dict.getName().equals(dictName)) {
				return dict;
			}
		}
		return null;
	}

	/**
	 * @param fromDictName : 上层字典名称
	 * @param toDictName : 下层字典名称
	 * @return 两者之间的关系，没有则返回 null
	 */
	public DictRelation getDictRelation(String fromDictName, String toDictName) {
		for (DictRelation relation : relationList) {
			// Direction matters: a relation from province to city does not match a lookup from
			// city to province.
			if (relation.getFromDict().equals(fromDictName)
					&& relation.getToDict().equals(toDictName)) {
				return relation;
			}
		}
		return null;
	}
}
