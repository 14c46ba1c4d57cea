/*
 * Carries an ordered list of arbitrary payload objects that a sender fills with addData and
 * observers read back through getData.
 */
package com.mitara.smengine;

import java.util.ArrayList;

public class Notification
{
    private ArrayList<Object> data = null;

    public Notification()
    {
        data = new ArrayList<Object>();
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void addData(Object obj) {
        data.add(obj);
    }
}
