/*
 * Reflection and serialization helpers: one gathers declared fields along a class chain, and a
 * pair turns a Serializable object into an ASCII string and back. The serialization pair logs
 * failures to DebugLog and returns null.
 */
package com.zaldeto.baselib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassUtil {
	@SuppressWarnings("unchecked")
	public static Field[] getAllFields(Class clazz) {
		List<Field> fields = new ArrayList<>() ;

		// Walks from the given class up through its superclasses and stops before Object, so
		// fields of every visibility are returned with the subclass's own fields first.
		for (Class c = clazz; c != Object.class; c = c.getSuperclass()) {
			try {
				fields.addAll(Arrays.asList(c.getDeclaredFields()));
			} catch (Exception ex) {
			}
		}

		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * 序列化对象
	 * @param obj 对象
	 * @return 序列化结果
	 */
	public static <T> String serialize( T obj ) {
		String serialStr = null ;

		// ISO-8859-1 maps each byte from 0 to 255 to exactly one char, so no byte is lost, and URL
		// encoding then makes the text ASCII; for example, byte 0xE9 becomes é and then %C3%A9.
		try {
			// 创建字节输出流
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream() ;

			// 创建对象输出流，并封装字节流
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream) ;

			// 将对象写入字节流
			objectOutputStream.writeObject(obj) ;

			// 将字节流按ISO-8859-1转成字符串后进行URL编码
			serialStr = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8") ;

			objectOutputStream.close() ;
			byteArrayOutputStream.close() ;
		} catch ( IOException e ) {
			DebugLog.error("ClassUtil", e.toString());
			serialStr = null ;
		}

		return serialStr ;
	}

	/**
	 * 反序列化对象
	 * @param serialStr 对象序列化内容
	 * @return 原对象
	 */
	public static <T> T deserialize( String serialStr ) {
		Object obj = null ;
		try {
			// Reverses serialize step by step. The returned cast is unchecked, so a wrong target
			// type surfaces as a ClassCastException where the caller assigns the result, not in
			// here.
			serialStr = URLDecoder.decode(serialStr, "UTF-8");
			// 创建字节输入流
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serialStr.getBytes("ISO-8859-1")) ;

			// 创建对象输入流
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) ;

			// 从流中读出对象
			obj = objectInputStream.readObject() ;


			objectInputStream.close() ;
			byteArrayInputStream.close() ;
		} catch ( Exception e ) {
			DebugLog.error("ClassUtil", e.toString());
			obj = null ;
		}

		return (T) obj ;
	} 
}
