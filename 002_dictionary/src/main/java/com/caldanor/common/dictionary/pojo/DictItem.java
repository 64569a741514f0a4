package com.caldanor.common.dictionary.pojo;

/**
 * 字典项：键 k，显示值 v，以及编号 id（“全部”项为 -1）
 */
public class DictItem {

	private int id;

	private String k;

	private String v;

	public DictItem() {
		super();
	}

	/**
	 * @param id : 编号
	 * @param k : 键
	 * @param v : 显示值
	 */
	public DictItem(int id, String k, String v) {
		this.id = id;
		this.k = k;
		this.v = v;
	}

	public int getId() {
		return id;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
