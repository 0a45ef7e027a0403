/*
 * Declares an empty public class with no fields or methods.
 */
package zalrino.cooking.oven.remote;

public class LocalMirror {
}
