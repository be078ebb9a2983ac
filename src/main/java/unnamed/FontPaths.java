/*
 * Holds one constant: a font asset path naming a file with no folder.
 */
package unnamed;

/** Asset paths of the app's fonts. */
public class FontPaths {
	public static final String fontPath = "DejaVuSans.ttf";
}
