package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

/**
 * Description: 有道翻译接口返回的JSON串，被JsonUtils解析后成为的对象
 */
public class YouDaoTranslateResult extends HttpBaseResult {

	// 错误返回码常量定义
	public static final int error_0=0;//请求意外错误
	/**
	 * The codes 20 to 60 are the failure values. If errorCode is missing from the JSON, the field
	 * keeps Java's default 0, the same value as error_0.
	 */
	public static final int error_20=20;//要翻译的文本过长
	public static final int error_30=30;//无法进行有效的翻译
	public static final int error_40=40;//不支持的语言类型
	public static final int error_50=50;//无效的key
	public static final int error_60=60;//无词典结果，仅在获取词典结果生效


	/** 错误返回码:可能有以下值 */
	public int errorCode;
	/** 原文（包含错误信息，固定返回此字段
	 *  例如在查询api参数keyfrom=test&key=12345678&type=data&doctype=json&version=1.1&q=中错误和健康显示如下：
	 *    {"errorCode":50,"query":"中"}
	 *    {"errorCode":0,"query":"hello","translation":[" 与之同义"],"basic":{"phonetic":"héng yǔ hóng","explains":["hello"]},"web":[{"value":["你好"," 您好 "," 喂 "," 哈罗 "],"key":" Hello"},{"value":["非常好"," 健康"],"key":"Very Well"},{"value":["Hello Kitty"," 你好吗"," 尼好"],"key":"Red"}]}
	 *  **/
	public String query;
	/** 有道翻译的结果:字符串数组。简单的翻译结果，当errorCode为0时，一定存在 */
	public List<String> translation;
	/** 基本词典 基本词典，查词时才有。包含：
	 * 	  -explains字段，字符串数组。基本释义，一般为字符串数组。如果查询内容为日语，则此字段返回平假名(没有时不返回)
	 *    -phonetic字段，字符串。要查询单词的音标（没有时不返回该字段）
	 *    -ukphonetic字段，字符串。要查询单词的英式发音（没有时不返回该字段）
	 *    -usphonetic字段，字符串。要查询单词的美式发音（没有时不返回该字段）
	 *  */
	public String basic;
    /** 
     * 	translation	web方式，有道翻译或词典结果。包含：
     *  -key字段，字符串。词条内容
     *  -value字段，字符串数组。词条意思
     *  -有道翻译或词典结果web字段—示例
     *  [{"value":["绿色 ","绿色的 "," 绿色，绿色的，青色的","嫩的，生的 "],"key":" Green "},{"value":["草色化 "," radicular"," 新鲜的 "," 草木植物 ","本事 ","绿绿的 "],"key":"Green Cloth"},{"value":["绿尘 "," 绿色音乐 "," radicular"," radication "," Green Dust"], "key":"Green Music"}]
     *  */
    public String web;//数据集合
    
	
	/**
	 * Starts the inherited status at 0 so that a freshly built result has that value before
	 * parsing fills in the fields.
	 */
	public YouDaoTranslateResult() {
		super();
		this.status = 0;
	}

}
