/*
 * Declares an empty class with no fields or methods.
 */
package com.mitara.smengine;

public class Vector {

}
