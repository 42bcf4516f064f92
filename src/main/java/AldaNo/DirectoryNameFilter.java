/*
 * Accepts a name only when it is a subdirectory of dir and matches the pattern per
 * RequestUtil.matchesPattern; the default pattern is "*".
 */
package AldaNo;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryNameFilter implements FilenameFilter {

	private String pattern = "*";

	public DirectoryNameFilter() {}

	public DirectoryNameFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir.getAbsolutePath(), name).isDirectory()
				&& RequestUtil.matchesPattern(name, pattern);
	}

}
