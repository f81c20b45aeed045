/*
 * Declares an empty public class with no fields or methods.
 */
package ProOF.Manager;

public class DelayTime {}
