/*
 * Declares an empty class with no fields or methods.
 */
package common.util;

public class FrescoImageLoader {
}
