/*
 * Converts an object to bytes with standard Java serialization and back. Every object reached must
 * be Serializable, and deserialize throws ClassNotFoundException when a recorded class cannot be
 * loaded.
 */
package com.pelrirex.mansinthe.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils {
	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		// Flushing pushes buffered data into baos before its bytes are copied out.
		oos.flush();
		return baos.toByteArray();
	}

	public static Object deserialize(byte[] in) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(in);
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}

}
