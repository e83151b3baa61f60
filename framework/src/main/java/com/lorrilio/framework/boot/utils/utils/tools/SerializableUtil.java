/*
 * Turns an object into a byte array with standard Java serialization, and a byte array back into
 * an object.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java 序列化与 byte[] 互转
 */
public class SerializableUtil {

	public static byte[] GetSerializable(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is closed before toByteArray so that its buffered block data is flushed into
		// bos; reading bos earlier could return a truncated stream.
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(obj);
		}
		return bos.toByteArray();
	}

	public static Object GetObject(byte[] buffer) throws IOException, ClassNotFoundException {
		// Throws ClassNotFoundException when the serialized class is not on the classpath, and
		// IOException for bytes that are not a serialization stream.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer))) {
			return in.readObject();
		}
	}
}
