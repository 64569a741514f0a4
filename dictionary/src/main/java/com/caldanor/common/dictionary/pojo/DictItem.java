package com.caldanor.common.dictionary.pojo;

/**
 * 字典项：键 k，显示值 v
 */
public class DictItem {

	private String k;

	private String v;

	public DictItem() {
		super();
	}

	/**
	 * @param id : 编号（不保存）
	 * @param k : 键
	 * @param v : 显示值
	 */
	public DictItem(int id, String k, String v) {
		this.k = k;
		this.v = v;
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
