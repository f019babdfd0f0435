/*
 * Writes a flat string map as a one-element XML document and reads XML back into objects by
 * reflection. parseXml builds the target with its no-argument constructor and copies start-tag
 * attributes into fields whose names match, ignoring case. It hands an element whose tag matches a
 * field to parseList or parseNestedObject. Those two recurse into each other and consume events up
 * to the end tag named after the field, so the caller's next() moves past that tag. Errors are
 * logged and swallowed, so callers get a partly filled object or null.
 */
package com.zaldeto.baselib.utils;

import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml 工具类
 */
public final class XmlUtil {

    /**
     * Log tag for the error output of setFieldValue.
     */
    private static final String TAG = "XmlUtil";

    /**
     * 将map转转换成xml
     */
    public static String mapToXml(HashMap<String, String> params) {

        // Stays null when params is null or empty, so no document is produced in that case.
        String xml = null;

        StringBuilder sb = new StringBuilder();
        // Every entry becomes an attribute of one par element, so {a=1} gives <xml><par a="1"
        // /></xml>, with attribute order following HashMap iteration.
        sb.append("<xml><par ");
        if (null != params && !params.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // Keys are written as they are; a null value becomes an empty attribute, and other
                // values pass through NumberFormatter.encodeXmlValue.
                sb.append(entry.getKey()).append("=").append("\"").append(entry.getValue() == null ? "" : NumberFormatter.encodeXmlValue(entry.getValue())).append("\" ");
            }
            sb.append("/></xml>");
            xml = sb.toString();
        }
        return xml;
    }

    /**
     * 解析xml文档
     */
    public static Object parseXml(InputStream inputStream, Class<?> clazz) {
        // Stays null if instantiation fails, because the exception ends parsing and is only
        // logged.
        Object object = null;

        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(inputStream, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        // clazz must have an accessible no-argument constructor.
                        object = clazz.newInstance();
                        break;

                    case XmlPullParser.START_TAG:

                        String tagName = pullParser.getName();
                        int count = pullParser.getAttributeCount();

                        if (object == null) {
                            break;
                        }

                        // Attributes of each start tag met at this level go onto the root object,
                        // so the par element from mapToXml fills the root fields named like its
                        // keys.
                        Field[] declaredFields = ClassUtil.getAllFields(object.getClass());
                        for (int i = 0; i < count; i++) {
                            for (Field field : declaredFields) {
                                if (field.getName().equalsIgnoreCase(pullParser.getAttributeName(i))) {
                                    setFieldValue(field, object, pullParser.getAttributeValue(i));
                                }
                            }
                        }

                        // Only the first field whose name matches the tag is used; the break stops
                        // a second case-insensitive match from parsing the same element again.
                        for (Field field : declaredFields) {
                            if (field.getName().equalsIgnoreCase(tagName)) {
                                if (field.getType().getName().equals("java.util.List")) {
                                    parseList(pullParser, field, object);
                                } else {
                                    parseNestedObject(pullParser, field, object);
                                }
                                break;
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                // When a nested parse returns, the parser sits on that element's end tag, and this
                // call moves past it.
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Any parse or reflection failure ends the loop here, leaving the object filled only
            // as far as it got.
            DebugLog.printStackTraceIfDebug(e);
        }
        return object;
    }

    /**
     * 解析所嵌套的对象
     */
    private static void parseNestedObject(XmlPullParser pullParser, Field referenceField, Object parentObj) {
        try {
            String tag = referenceField.getName();
            // The cast needs a plain class type; a parameterized field type throws
            // ClassCastException, which the catch below logs.
            Class<?> type = (Class<?>) referenceField.getGenericType();
            Object object = type.newInstance();
            referenceField.setAccessible(true);
            // The new instance is attached to the parent before it is filled, so it stays attached
            // even if parsing stops part way.
            referenceField.set(parentObj, object);

            int event = pullParser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_TAG:

                        int count = pullParser.getAttributeCount();
                        Field[] declaredFields = ClassUtil.getAllFields(object.getClass());
                        // Attributes of every start tag inside this element go onto the nested
                        // object, including tags that match no field.
                        for (Field f : declaredFields) {
                            for (int i = 0; i < count; i++) {
                                if (f.getName().equalsIgnoreCase(pullParser.getAttributeName(i))) {
                                    setFieldValue(f, object, pullParser.getAttributeValue(i));
                                }
                            }
                        }

                        for (Field field : declaredFields) {
                            if (field.getName().equalsIgnoreCase(pullParser.getName())) {
                                if (field.getType().getName().equals("java.util.List")) {
                                    parseList(pullParser, field, object);
                                } else {
                                    parseNestedObject(pullParser, field, object);
                                }
                                break;
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        // The first end tag whose name equals the field name, ignoring case, ends
                        // the loop by clearing type, and leaves the parser on that tag.
                        if (tag.equalsIgnoreCase(pullParser.getName())) {
                            tag = null;
                            type = null;
                        }
                        break;

                    case XmlPullParser.TEXT:

                        // Text content is written to the field on the parent, converted by the
                        // field's declared type in setFieldValue.
                        setFieldValue(referenceField, parentObj, pullParser.getText());
                        break;
                }

                // A null type is the stop signal set by the END_TAG case.
                if (type == null) {
                    break;
                }

                event = pullParser.next();

            }
        } catch (Exception e) {
            DebugLog.printStackTraceIfDebug(e);
        }
    }

    /**
     * 解析列表数据
     */
    private static void parseList(XmlPullParser pullParser, Field referenceField, Object parentObj) {
        try {
            // 创建列表并设置到父对象
            Type t = referenceField.getGenericType();
            String listName = referenceField.getName();
            List list = new ArrayList();
            referenceField.setAccessible(true);
            referenceField.set(parentObj, list);

            // 获取列表元素类型
            ParameterizedType pt = (ParameterizedType) t;
            // The element type comes from the first type argument, so the field must be declared
            // with a concrete class such as List<Item>; a raw List fails the cast, and that
            // failure is logged.
            Class<?> c = (Class<?>) pt.getActualTypeArguments()[0];
            // cobject holds the element being built, and it stays non-null while the element waits
            // for its own list fields to be parsed.
            Object cobject = null;
            // 解析列表对象
            int event = pullParser.next();

            // 元素中含有的列表字段，全部解析完后才把元素加入列表
            List listObjs = null;
            // Records the list field just parsed for the pending element, so that the next END_TAG
            // can remove it from listObjs.
            Field currField = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_TAG:

                        // A start tag with no pending element begins a new element instance.
                        if (cobject == null) {
                            cobject = c.newInstance();
                        }

                        int count = pullParser.getAttributeCount();
                        Field[] declaredFields = ClassUtil.getAllFields(cobject.getClass());
                        for (Field field : declaredFields) {
                            for (int i = 0; i < count; i++) {
                                if (field.getName().equalsIgnoreCase(pullParser.getAttributeName(i))) {
                                    setFieldValue(field, cobject, pullParser.getAttributeValue(i));
                                }
                            }
                        }

                        for (Field f : declaredFields) {

                            // While list fields are pending, a tag that matches one of them is
                            // parsed into that list, and a tag that matches a non-list field is
                            // parsed as a nested object.
                            if (listObjs != null) {
                                for (Object o : listObjs) {
                                    Field field = (Field) o;
                                    if (field.getName().equalsIgnoreCase(f.getName())
                                            && f.getName().equalsIgnoreCase(pullParser.getName())) {
                                        parseList(pullParser, f, cobject);
                                        currField = field;
                                    }
                                }
                                if (!f.getType().getName().equals("java.util.List")
                                        && f.getName().equalsIgnoreCase(pullParser.getName())) {
                                    parseNestedObject(pullParser, f, cobject);
                                }

                            } else {
                                // With no list fields pending, a matching field is parsed and the
                                // scan stops; each List field met before a match is recorded as
                                // pending.
                                if (f.getName().equalsIgnoreCase(pullParser.getName())) {
                                    if (f.getType().getName().equals("java.util.List")) {
                                        parseList(pullParser, f, cobject);
                                    } else {
                                        parseNestedObject(pullParser, f, cobject);
                                    }
                                    break;
                                }

                                if (f.getType().getName().equals("java.util.List")) {
                                    if (listObjs == null) {
                                        listObjs = new ArrayList();
                                    }
                                    listObjs.add(f);
                                }
                            }
                        }

                        // An element type with no List fields is complete after its own tag. For
                        // example, List<Item> items, where Item has fields id and name, reads
                        // <items><item id="1"/><item id="2"/></items> as two Items, each added
                        // here.
                        if (listObjs == null) {
                            list.add(cobject);
                            cobject = null;
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        // An end tag after a pending list was parsed marks that list field as
                        // done.
                        if (currField != null) {
                            listObjs.remove(currField);
                            currField = null;
                        }

                        // Once no list fields are pending, the element is complete and joins the
                        // list.
                        if (listObjs != null && listObjs.isEmpty()) {
                            list.add(cobject);
                            cobject = null;
                            listObjs = null;
                        }

                        // The end tag named after the list field clears c, which ends the loop and
                        // leaves the parser on that tag.
                        if (listName.equalsIgnoreCase(pullParser.getName())) {
                            c = null;
                            listName = null;
                        }

                        break;
                }

                if (c == null) {
                    break;
                }

                event = pullParser.next();
            }
        } catch (Exception e) {
            DebugLog.printStackTraceIfDebug(e);
        }
    }

    /**
     * 设置字段值
     */
    private static void setFieldValue(Field field, Object object, String value) {
        try {
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == String.class) {
                // String values pass through NumberFormatter.decodeXmlValue before they are set.
                field.set(object, NumberFormatter.decodeXmlValue(value));
            } else if (type == int.class) {
                // Bad numeric text, such as "abc" for an int field, throws NumberFormatException;
                // the catch logs it and the field keeps its previous value.
                int intValue = Integer.parseInt(value);
                field.set(object, intValue);
            } else if (type == float.class) {
                float floatValue = Float.parseFloat(value);
                field.set(object, floatValue);
            } else if (type == double.class) {
                double doubleValue = Double.parseDouble(value);
                field.set(object, doubleValue);
            } else if (type == long.class) {
                long longValue = Long.parseLong(value);
                field.set(object, longValue);
            } else if (type == short.class) {
                short shortValue = Short.parseShort(value);
                field.set(object, shortValue);
            } else if (type == boolean.class) {
                // Boolean.parseBoolean never throws: only "true", ignoring case, gives true, and
                // anything else gives false.
                boolean boolValue = Boolean.parseBoolean(value);
                field.set(object, boolValue);
            } else {
                // Every other type gets the raw string, so the reflective set succeeds only when
                // the field's type can hold a String.
                field.set(object, value);
            }
        } catch (Exception e) {
            // Failures are logged and not thrown, so one bad value does not stop the surrounding
            // parse.
            DebugLog.error(TAG, "xml pull error===" + e.toString());
        }
    }
}
