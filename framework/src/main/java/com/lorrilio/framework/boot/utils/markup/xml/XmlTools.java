package com.lorrilio.framework.boot.utils.markup.xml;

import java.io.StringReader;

import javax.xml.bind.JAXB;
import javax.xml.bind.DataBindingException;

import org.slf4j.LoggerFactory;

/**
 * XML 与 JAXB 注解 bean 的转换
 */
public class XmlTools {

	/** XML 文本转为 clazz 实例，解析失败返回 null */
	public static <T> T getXmlForm(String xml, Class<T> clazz) {
		try {
			return JAXB.unmarshal(new StringReader(xml), clazz);
		} catch (DataBindingException e) {
			LoggerFactory.getLogger(XmlTools.class).error("XML解析失败：" + e.getMessage(), e);
			return null;
		}
	}
}
