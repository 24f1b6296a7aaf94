package org.obvivex.lib.text;

public class SampleTextUtil {

	/**
	 * The text a font sample shows: the last segment of the package name with its first letter
	 * upper-cased, "com.baiwang.snaplidow" giving "Snaplidow".
	 */
	public static String getSampleText(String packageName) {
		// With no dot, lastIndexOf gives -1 and the whole name is used.
		String name = packageName.substring(packageName.lastIndexOf('.') + 1);
		// A name ending in a dot leaves an empty segment, which is returned as it is.
		return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
