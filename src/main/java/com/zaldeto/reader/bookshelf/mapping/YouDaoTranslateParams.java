/*
 * Holds the query for a GET request to a translation and dictionary service and renders it as a
 * query string. The fixed type, doctype and version fields and the caller-set q are appended after
 * the keyfrom and key pairs.
 */
package com.zaldeto.reader.bookshelf.mapping;

/**
 * Description: 有道翻译接口请求参数
 * 					请求方法：GET
 * 			  1.数据来源类型: (必需)与keyfrom相关联。固定值：data。
 * 			  2.返回数据格式：(必需)固定值：json
 * 			  3.接口版本号：(必需)当前版本：1.1
 *            4.查询关键词：(必需)字符编码：UTF-8编码，进行【URL编码】
 */
public class YouDaoTranslateParams {

	/** 数据来源类型:(必需)与keyfrom相关联。固定值：data。*/
	private String type="data";
	/** 返回数据格式: (必需)固定值：json */
	private String doctype="json";
	/** 接口版本号: (必需)当前版本：1.1 */
	private String version="1.1";

	/** 查询关键词：(必需)字符编码：UTF-8编码，进行【URL编码】*/
	public String q;
	
	public YouDaoTranslateParams() {
		super();
	}

	/**
	 * 拼装请求有道翻译接口所需的字符串
	 * @return 拼装请求有道翻译接口所需的字符串
	 */
	public String createGetRequestString(){
		StringBuilder builder = new StringBuilder();
		builder.append("keyfrom=").append("YOUR_KEYFROM");
		builder.append("&key=").append("YOUR_API_KEY");
		builder.append("&type=").append(type);
		builder.append("&doctype=").append(doctype);
		builder.append("&version=").append(version);
		// q is appended as given with no encoding, and a null q becomes the text null.
		builder.append("&q=").append(q);
		return builder.toString();
	}
}
