/*
 * One row of the select list that SelectAdapter renders; getCount goes straight to
 * TextView.setText as a String.
 */
package com.bribenex.tools.bean;

public class SelectContext {

    private String mdcode;
    private String mname;
    private String count;
    /**
     * SelectAdapter shows the first ten characters of this value.
     */
    private String last_time;

    public void setMdcode(String mdcode) {
        this.mdcode = mdcode;
    }

    public String getMdcode() {
        return mdcode;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMname() {
        return mname;
    }
}
