/*
 * Stand-in for the Titanium SDK's TiVerify, whose real filter is the runtime's native decryption.
 * This one decrypts nothing: it hands back the bytes of the range as they are.
 */
package org.appcelerator.titanium;

public class TiVerify
{
	/**
	 * Returns a fresh array of exactly length bytes taken from offset, unlike the SDK's native
	 * filter, which returns decrypted bytes.
	 */
	public static byte[] filterDataInRange(byte[] data, int offset, int length) {
		byte[] range = new byte[length];
		System.arraycopy(data, offset, range, 0, length);
		return range;
	}
}
