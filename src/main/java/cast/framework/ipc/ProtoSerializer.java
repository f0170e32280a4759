/*
 * Transformer that serializes a j9 message into a byte array sized exactly by message.q(). It
 * wraps the array with zb.c, passes that to message.s, calls d on it and returns the array.
 */
package cast.framework.ipc;

import com.google.android.gms.internal.cast.j9;
import com.google.android.gms.internal.cast.qd;
import com.google.android.gms.internal.cast.zb;

import java.io.IOException;

import transform.Transformer;

public final class ProtoSerializer implements Transformer {

	public static final ProtoSerializer instance = new ProtoSerializer();

	@Override
	public final Object apply(final Object obj) {
		// An argument that is not a j9 throws ClassCastException here.
		final qd message = (j9) obj;
		try {
			if (false) {
				throw (IOException) null;
			}
			final int size = message.q();
			final byte[] array = new byte[size];
			final zb output = zb.c(array);
			message.s(output);
			output.d();
			return array;
		} catch (final IOException ex) {
			final String name = message.getClass().getName();
			// 72 is the length of the fixed text: 12 characters for the prefix and 60 for the
			// suffix.
			final StringBuilder sb = new StringBuilder(name.length() + 72);
			sb.append("Serializing ");
			sb.append(name);
			sb.append(" to a byte array threw an IOException (should never happen).");
			throw new RuntimeException(sb.toString(), ex);
		}
	}

	private ProtoSerializer() {}
}
