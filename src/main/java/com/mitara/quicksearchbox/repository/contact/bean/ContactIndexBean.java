/*
 * Declares an empty class with no fields or methods.
 */
package com.mitara.quicksearchbox.repository.contact.bean;

public class ContactIndexBean {
}
