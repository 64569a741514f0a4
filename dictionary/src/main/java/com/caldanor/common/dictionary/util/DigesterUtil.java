package com.caldanor.common.dictionary.util;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 * 用 Apache Commons Digester 读取 DictConfig.xml：
 * &lt;dictConfig&gt; 下的 &lt;dict&gt; 与 &lt;relation&gt; 元素，属性即 bean 的属性
 */
public class DigesterUtil {

	/**
	 * @param rootClass : 根对象的类（例如 DictConfig）
	 * @param filePath : XML 文件路径
	 * @return 根对象
	 */
	public static Object parseFromXmlFile(Class<?> rootClass, String filePath) throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.push(rootClass.getDeclaredConstructor().newInstance());

		digester.addObjectCreate("*/dict", "com.caldanor.common.dictionary.pojo.Dict");
		digester.addSetProperties("*/dict");
		digester.addSetNext("*/dict", "addDict");

		digester.addObjectCreate("*/relation", "com.caldanor.common.dictionary.pojo.DictRelation");
		digester.addSetProperties("*/relation");
		digester.addSetNext("*/relation", "addRelation");

		return digester.parse(new File(filePath));
	}
}
